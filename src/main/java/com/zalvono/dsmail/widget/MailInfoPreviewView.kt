/*
 * Fills one mail preview row: bindData sets the sender name, the draft, non-share and attachment
 * markers, the body preview, the arrival time and the read state. The body preview's line count
 * comes from an Observable supplied from outside. The view keeps that Observable so it can
 * subscribe again on attach and dispose the subscription on detach. ButterKnife binds the fields
 * in onFinishInflate, so bindData and setIsRead must run only after inflation.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import butterknife.BindString
import butterknife.BindView
import butterknife.ButterKnife
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.message.IfMessage
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.setVisibleOrGone
import com.zalvono.dsmail.util.setVisibleOrInvisible
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Shows a preview of the information of a mail.
 */
class MailInfoPreviewView : LinearLayoutCompat {
    /**
     * Shown instead of the sender's name when the account manager reports the sender as the user's
     * own account.
     */
    @BindString(R.string.str_me) lateinit var mStringMe: String

    @BindView(R.id.tv_from)
    lateinit var from: TextView
    @BindView(R.id.tv_draft)
    lateinit var draft: TextView
    @BindView(R.id.iv_non_share)
    lateinit var nonShare: ImageView
    @BindView(R.id.tv_body_preview)
    lateinit var bodyPreview: TextView
    @BindView(R.id.iv_attachment)
    lateinit var attachment: ImageView
    @BindView(R.id.tv_arrival_time)
    lateinit var arrivalTime: ArrivalTimeTextView
    @BindView(R.id.iv_unread_indicator)
    lateinit var unreadIndicator: ImageView

    /**
     * Kept after detach so onAttachedToWindow can subscribe to the same stream again.
     */
    private var previewLinesObservable: Observable<Int>? = null
    private var previewLinesDisposable: Disposable? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        ButterKnife.bind(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Disposing first keeps a subscription made earlier by setObservablePreviewLines from
        // running alongside the new one.
        previewLinesDisposable?.dispose()
        previewLinesDisposable = previewLinesObservable?.subscribe { this.bodyPreview.setLines(it) }
    }

    override fun onDetachedFromWindow() {
        // Stops line updates while detached; the stored Observable stays for the next attach.
        previewLinesDisposable?.dispose()
        previewLinesDisposable = null
        super.onDetachedFromWindow()
    }

    fun setObservablePreviewLines(observablePreviewLines: Observable<Int>) {
        // Drops the previous stream's subscription, so only the latest stream sets the line count.
        previewLinesDisposable?.dispose()
        previewLinesObservable = observablePreviewLines
        previewLinesDisposable = observablePreviewLines.subscribe { this.bodyPreview.setLines(it) }
    }

    fun bindData(message: IfMessage, isShowNoneShareIcon: Boolean) {
        val sender = message.from
        val accountManager = StatusManager.getAccountManagerInstance()
        var name = sender.name
        if (accountManager.isSelf(sender)) {
            name = mStringMe
        }

        from.text = name
        draft.setVisibleOrGone(message.isDraft())
        nonShare.setVisibleOrGone(isShowNoneShareIcon)
        bodyPreview.text = message.bodyPreview
        // Invisible rather than gone keeps the icon's space, so the row's layout stays the same
        // with or without attachments.
        attachment.setVisibleOrInvisible(message.isWithAttachment())

        // With a null arrival date, arrivalTime keeps whatever text it already had.
        message.arrivalDate?.let {
            arrivalTime.setBriefDate(it)
        }

        setIsRead(message.isRead())
    }

    fun setIsRead(isRead: Boolean) {
        // A read mail gets a plain default typeface, while an unread one keeps its current
        // typeface and only adds bold.
        if (isRead)
            from.setTypeface(null, Typeface.NORMAL)
        else
            from.setTypeface(from.typeface, Typeface.BOLD)
        unreadIndicator.visibility = if (isRead) View.GONE else View.VISIBLE
        arrivalTime.setIsRead(isRead)
    }
}
