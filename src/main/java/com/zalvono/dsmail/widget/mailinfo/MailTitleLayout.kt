/*
 * Shows a message title bar with subject, star and label list, and forwards star and label taps to
 * an EventListener. Click handlers and the subject hint are set in onFinishInflate, which Android
 * calls after inflating this view from XML, so they are in place only for instances inflated from
 * XML. Unread state makes the subject bold.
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
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.MailTitleContentBinding
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.sylib.labellist.LabelListView

class MailTitleLayout : ConstraintLayout {
    interface EventListener {
        fun onToggleStar()
        fun onChooseLabel()
    }

    private val viewBinding = MailTitleContentBinding.inflate(LayoutInflater.from(context), this)
    private val textViewSubject: TextView get() = viewBinding.tvSubject
    private val starView: ImageView get() = viewBinding.ivStar
    private val labelListView: LabelListView get() = viewBinding.ltvLabel

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Nullable; taps made before it is set, or after it is cleared, do nothing.
     */
    var eventListener: EventListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The no-subject hint is shown wrapped in parentheses.
        textViewSubject.hint = "(${resources.getString(R.string.alert_title_no_subject)})"
        starView.setOnClickListener { eventListener?.onToggleStar() }
        labelListView.setOnClickListener { eventListener?.onChooseLabel() }
    }

    fun setSubject(subject: String?) {
        textViewSubject.text = subject
        // The star is made visible whenever a subject is set, whether or not that subject is null.
        starView.visibility = View.VISIBLE
    }

    fun setStar(isStarred: Boolean) {
        starView.setImageResource(if (isStarred) R.drawable.bt_star else R.drawable.bt_unstar_lc3)
    }

    fun setLabelList(labelList: List<Label>) {
        labelListView.setLabelList(labelList)
    }

    fun setIsRead(isRead: Boolean) {
        if (isRead) {
            textViewSubject.setTypeface(null, Typeface.NORMAL)
        } else {
            textViewSubject.setTypeface(textViewSubject.typeface, Typeface.BOLD)
        }
    }
}
