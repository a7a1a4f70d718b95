/*
 * Shows one message row: bindData fills the sender, body preview, draft, delete, attachment and
 * non-share marks and the arrival time from an IfMessage, then applies read state. While a message
 * is unread, setIsRead bolds the sender, shows the unread indicator and recolors the time. The
 * preview's line count can follow an Observable, with one subscription held at a time.
 */
package com.zalvono.dsmail.widget.mailinfo

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalvono.dsmail.databinding.MailInfoPreviewContentBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.data.message.IfMessage
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class MailInfoPreviewView : ConstraintLayout {

    /**
     * Inflated with this view as parent, so the layout's views sit inside this ConstraintLayout;
     * the getters below read from the binding on each access.
     */
    private val viewBinding = MailInfoPreviewContentBinding.inflate(LayoutInflater.from(context), this)
    private val from: TextView get() = viewBinding.tvFrom
    private val unreadIndicator: ImageView get() = viewBinding.ivUnreadIndicator
    private val draft: TextView get() = viewBinding.tvDraft
    private val nonShare: ImageView get() = viewBinding.ivNonShare
    private val bodyPreview: TextView get() = viewBinding.tvBodyPreview
    val delete: ImageView get() = viewBinding.ivDelete
    private val attachment: ImageView get() = viewBinding.ivAttachment
    private val arrivalTime: ArrivalTimeTextView get() = viewBinding.tvArrivalTime
    private var previewLinesDisposable: Disposable? = null


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setObservablePreviewLines(observablePreviewLines: Observable<Int>) {
        // The previous subscription is disposed first, so only the latest Observable sets the
        // preview's line count.
        previewLinesDisposable?.dispose()
        previewLinesDisposable = observablePreviewLines.subscribe { bodyPreview.setLines(it) }
    }

    fun bindData(message: IfMessage, isShowNoneShareIcon: Boolean) {
        from.text = message.from.getNameOrMe(context)
        // Drafts show the draft mark and delete icon but never the attachment icon, even when they
        // have attachments.
        draft.setVisibleOrGone(message.isDraft)
        delete.setVisibleOrGone(message.isDraft)
        nonShare.setVisibleOrGone(isShowNoneShareIcon)
        bodyPreview.text = message.bodyPreview
        attachment.setVisibleOrGone(message.isWithAttachment && !message.isDraft)
        // A null arrivalDate leaves the time view's text untouched.
        message.arrivalDate?.let { arrivalTime.setBriefDate(it) }
        setIsRead(message.isRead)
    }

    fun setIsRead(isRead: Boolean) {
        // Unread keeps the current typeface and adds bold; read resets to the default family with
        // normal style.
        if (isRead) {
            from.setTypeface(null, Typeface.NORMAL)
        } else {
            from.setTypeface(from.typeface, Typeface.BOLD)
        }

        unreadIndicator.visibility = if (isRead) View.GONE else View.VISIBLE
        arrivalTime.setIsRead(isRead)
    }
}
