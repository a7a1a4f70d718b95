/*
 * A vertical layout that shows one line of text above a quick reply composer, together with
 * recipient icons. The text is a recipient summary, free preview text or a schedule-send or quota
 * notice. bindMessage fills two name lists from a Message. bindMessage and each state setter then
 * call setupPreview, which picks what tvTop shows by a fixed priority. Tapping either recipient
 * icon opens a dialog that lists the reply types with up to five names each, and the chosen type
 * goes to callbacks. isForFull is read once from the XML attributes and decides the styling and
 * whether recipients or preview text are shown.
 */
package com.zalvono.dsmail.widget.composer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.TitleContentAdapter
import com.zalvono.dsmail.databinding.QuickComposePreviewContentBinding
import com.zalvono.dsmail.ext.setEnabledStateAndAlpha
import com.zalvono.dsmail.ext.setTextColorRes
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.setVisibleOrInvisible
import com.zalvono.dsmail.model.composer.RecipientType
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo
import com.zalvono.dsmail.model.data.message.Message

class QuickComposePreview @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    private val viewBinding: QuickComposePreviewContentBinding
    private val ivDragger: AppCompatImageView
        get() = viewBinding.ivDragger
    private val ivRecipient: AppCompatImageView
        get() = viewBinding.ivRecipient
    private val ivRecipientExpand: AppCompatImageView
        get() = viewBinding.ivRecipientExpand
    private val tvTop: TextView
        get() = viewBinding.tvTop
    private val ivToTraditional: AppCompatImageView
        get() = viewBinding.ivToTraditional

    /**
     * Set only in init from the isForFull styleable attribute (default false), so the mode cannot
     * change after inflation.
     */
    private val isForFull: Boolean
    private var isQuotaFull: Boolean = false
    private var isWithScheduleSend: Boolean = false
    private var previewContent: String? = null
    /**
     * This list is also the lock for both name lists: every read or write of either list happens
     * inside synchronized(mailListForReply).
     */
    private val mailListForReply = ArrayList<String>()
    private val mailListForReplyAll = ArrayList<String>()

    /**
     * When null, icon clicks still open the dialog, but the choice and the switch to the
     * traditional composer reach no one.
     */
    var callbacks: QuickComposePreview.Callbacks? = null

    init {
        orientation = VERTICAL
        viewBinding = QuickComposePreviewContentBinding
            .inflate(LayoutInflater.from(context), this)

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.QuickComposePreview)
        isForFull = attributes.getBoolean(R.styleable.QuickComposePreview_isForFull, false)
        attributes.recycle()

        tvTop.setTextColorRes(if (isForFull) R.color.LC1 else R.color.LC3)
        ivDragger.setVisibleOrInvisible(isForFull)
        ivToTraditional.setVisibleOrGone(isForFull)

        ivToTraditional.setOnClickListener {
            callbacks?.onClickToTraditional()
        }

        ivRecipient.setOnClickListener {
            chooseRecipient()
        }
        ivRecipientExpand.setOnClickListener {
            chooseRecipient()
        }
    }

    interface Callbacks {
        fun onClickToTraditional()
        fun onChooseRecipient(newRecipientType: RecipientType)
    }

    /**
     * The lists are refreshed before the redraw, so setPreviewMail reads the new names.
     */
    fun bindMessage(message: Message?, recipientType: RecipientType) {
        updateMailList(message)
        setupPreview(recipientType)
    }

    private fun updateMailList(message: Message?) {
        synchronized(mailListForReply) {
            mailListForReply.clear()
            mailListForReplyAll.clear()
            // A null message leaves both lists empty. The full preview then shows only the "to"
            // label and a space, and chooseRecipient opens no dialog.
            if (message != null) {
                mailListForReply.addAll(
                    DisplayMessageInfo.getRecipientsForReply(message).to.mapNotNull { it.displayNameOrAddress }
                )
                // Reply-all names are the to addresses followed by the cc addresses, in that
                // order. Addresses whose displayNameOrAddress is null are dropped, as they are in
                // the reply list.
                DisplayMessageInfo.getRecipientsForReplyAll(message)
                    .let { info ->
                        mutableListOf<EmailAddress>()
                            .apply { addAll(info.to); addAll(info.cc) }
                            .mapNotNull { it.displayNameOrAddress }
                    }
                    .let {
                        mailListForReplyAll.addAll(it)
                    }
            }
        }
    }

    /**
     * Shows at most MAX_MAIL_COUNT__FOR_CHOOSE names plus an overflow count. For example, 7 names
     * give the first five and "+2", joined with ", ".
     */
    private fun getMailStringForChoose(mailList: List<String>): String {
        return mailList.take(MAX_MAIL_COUNT__FOR_CHOOSE).toMutableList().apply {
            if (mailList.size > MAX_MAIL_COUNT__FOR_CHOOSE) {
                add("+${mailList.size - MAX_MAIL_COUNT__FOR_CHOOSE}")
            }
        }.joinToString()
    }

    /**
     * Keeps only the first name plus a count of the rest. For example, [Ann, Bob, Cy] gives the
     * "to" label, then "Ann, +2". An empty list gives the label and a trailing space.
     */
    private fun getMailStringForPreview(mailList: List<String>): String {
        return context.getString(R.string.mail_field_to) + " " + when {
            mailList.size > 1 -> listOf(mailList.first(), "+${mailList.size - 1}").joinToString()
            else -> mailList.firstOrNull() ?: ""
        }
    }

    private fun chooseRecipient() {
        synchronized(mailListForReply) {
            if (mailListForReply.isEmpty()) return
            val mailListForReplyAllString = getMailStringForChoose(mailListForReplyAll)
            val mailListForReplyString = getMailStringForChoose(mailListForReply)

            // Rows pair RecipientType.values() with the strings by position: reply-all, then
            // reply, then null. The same index `which` maps the tap back into values(), so the two
            // lists must stay in the same order as the enum.
            AlertDialog.Builder(context)
                .setTitle(R.string.reciver_options)
                .setAdapter(
                    TitleContentAdapter.generateInstance(
                        context,
                        RecipientType.values().map { it.stringResId },
                        listOf(mailListForReplyAllString, mailListForReplyString, null)
                    )
                ) { dialog, which ->
                    callbacks?.onChooseRecipient(RecipientType.values()[which])
                }
                .show()
        }
    }

    /**
     * In full mode the call is ignored and the text is not stored, because that mode shows
     * recipients instead.
     */
    fun setPreviewContent(preview: String?, recipientType: RecipientType) {
        if (isForFull) return
        this.previewContent = preview
        setupPreview(recipientType)
    }

    private fun setPreviewWithScheduleSend() {
        tvTop.setText(R.string.not_support_for_schedule_mail)
    }

    private fun setPreviewQuotaFull() {
        tvTop.setText(R.string.mailplus_quota_full_title)
    }

    /**
     * When no preview text has been set, the label of the recipient type is shown instead.
     */
    private fun setPreviewContent(recipientType: RecipientType) {
        if (previewContent == null) {
            tvTop.setText(recipientType.stringResId)
        } else {
            tvTop.text = previewContent
        }
    }

    private fun setPreviewMail(recipientType: RecipientType) {
        synchronized(mailListForReply) {
            tvTop.text = getMailStringForPreview(
                when (recipientType) {
                    RecipientType.Reply -> mailListForReply
                    RecipientType.ReplyAll -> mailListForReplyAll
                    else -> throw IllegalArgumentException("The recipientType $recipientType is invalid")
                }
            )
        }
    }

    private fun setupPreview(recipientType: RecipientType) {
        // Priority order: the schedule-send notice, then the quota notice, then the recipient
        // summary in full mode, then the preview text.
        when {
            isWithScheduleSend -> {
                setPreviewWithScheduleSend()
            }
            isQuotaFull -> {
                setPreviewQuotaFull()
            }
            isForFull -> {
                setPreviewMail(recipientType)
            }
            else -> {
                setPreviewContent(recipientType)
            }
        }
    }

    /**
     * Swaps the icon and redraws for reply-all. These two setters show the choice but do not
     * notify callbacks.
     */
    fun setAsReplyAll() {
        ivRecipient.setImageResource(R.drawable.bt_reply_all_state)
        setupPreview(RecipientType.ReplyAll)
    }

    fun setAsReply() {
        ivRecipient.setImageResource(R.drawable.bt_reply_state)
        setupPreview(RecipientType.Reply)
    }

    fun setOnClickTextListener(onClickListener: View.OnClickListener) {
        tvTop.setOnClickListener(onClickListener)
    }

    /**
     * Stores the flag and redraws at once. While it is true, only the schedule-send notice takes
     * priority over it.
     */
    fun setIsQuotaFull(isFull: Boolean, recipientType: RecipientType) {
        this.isQuotaFull = isFull
        setupPreview(recipientType)
    }

    fun setIsWithScheduleSend(isScheduleSend: Boolean, recipientType: RecipientType) {
        this.isWithScheduleSend = isScheduleSend
        setupPreview(recipientType)
    }

    /**
     * Affects only the two recipient icons and the text. ivToTraditional stays clickable.
     */
    fun setIsEnabled(isEnable: Boolean) {
        ivRecipient.isEnabled = isEnable
        ivRecipientExpand.isEnabled = isEnable
        tvTop.setEnabledStateAndAlpha(isEnable)
    }

    companion object {
        /**
         * Used only by the chooser dialog. The preview line always shows a single name.
         */
        private const val MAX_MAIL_COUNT__FOR_CHOOSE = 5
    }
}
