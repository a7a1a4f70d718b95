/*
 * Adapts a stored mail message to one screen use: viewing, composing new, replying, reply-all,
 * forwarding or reopening a draft. A companion factory picks a Mode, and the constructor at once
 * builds a derived message for that mode by copying or rewriting sender, recipients, subject, body
 * and attachments, along with a quoted header text for replies and forwards. Callers then read the
 * derived fields through the instance, render its body in full, truncated or empty form, build an
 * HTML header table, and pick the SMTP account to send from. Sender choice reads the account
 * manager's main address and its list of SMTP addresses.
 */
package com.zalvono.dsmail.model.data.message

import android.content.Context
import android.text.TextUtils
import android.text.util.Rfc822Token
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.attachment.data.Attachment
import com.zalvono.dsmail.model.data.CompositionInfo
import com.zalvono.dsmail.model.data.CompositionType
import com.zalvono.dsmail.model.data.SettingSmtp
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.address.RecipientSource
import com.zalvono.dsmail.model.data.address.VisibleRecipientSource
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.time.DateUtilities
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.jvm.JvmStatic

/**
 * Instances come only from the companion factories, because the constructor is private and Mode is
 * a private enum.
 */
class DisplayMessageInfo private constructor(
        val originalMessage: Message,
        private val mode: Mode,
        private val bodyType: BodyType,
        private val usePgpText: Boolean) {
    /**
     * Computed once at construction; subject, sender, recipients and attachments below all read
     * this copy, while originalMessageId and isMailMerge read the original message.
     */
    private val derivedMessage: Message = getDerivedMessage(originalMessage, mode)
    /**
     * Non-null only for Reply, ReplyAll and Forward; in those modes a null arrival date or app
     * context throws at construction through the !! operators.
     */
    val repliedTitle: String? = getRepliedTitle(originalMessage, mode)

    val originalMessageId: Long get() = originalMessage.id

    val isForView: Boolean get() = mode == Mode.View
    val isForComposeNew: Boolean get() = mode == Mode.ComposeNew
    /**
     * Covers both Reply and ReplyAll, so callers that need to tell them apart cannot use this
     * flag.
     */
    val isForReply: Boolean get() = mode == Mode.Reply || mode == Mode.ReplyAll
    val isForForward: Boolean get() = mode == Mode.Forward
    val isForDraft: Boolean get() = mode == Mode.Draft
    val isUndefined: Boolean get() = mode == Mode.Undefined

    fun getFrom(): EmailAddress = derivedMessage.from
    /**
     * The derived Message is itself returned as the RecipientSource, so recipients are read from
     * the mode-adjusted copy.
     */
    fun getRecipientSource(): RecipientSource = derivedMessage
    val isMailMerge: Boolean get() = originalMessage.isMailMerge
    val subject: String? get() = derivedMessage.subject
    val attachmentList: List<Attachment> get() = derivedMessage.attachmentList

    fun getDerivedMessageContent(): MessageBody.DisplayData {
        // None gives a fresh empty MessageBody rather than the message's own; usePgpText then
        // decides which text getDisplayData exposes.
        val body = when (bodyType) {
            BodyType.None -> MessageBody()
            BodyType.Full -> derivedMessage.body
            BodyType.Truncated -> derivedMessage.truncatedBody
        }
        return body.getDisplayData(usePgpText)
    }

    /**
     * Rows follow LinkedHashMap insertion order: subject, from, to, cc, date. To and Cc appear
     * only when present, values are HTML-encoded but resource labels are not, and a null
     * arrivalDate throws.
     */
    fun generateMessageHeaderInHtmlForm(context: Context): String {
        val derivedMessage = derivedMessage
        val fieldList = LinkedHashMap<Int, String>()
        fieldList[R.string.mail_field_subject] = derivedMessage.subject
        fieldList[R.string.mail_field_from] = derivedMessage.fromTextForDisplay
        if (derivedMessage.isWithTo)
            fieldList[R.string.mail_field_to] = derivedMessage.toTextListStringForDisplay
        if (derivedMessage.isWithCc)
            fieldList[R.string.mail_field_cc] = derivedMessage.ccTextListStringForDisplay
        fieldList[R.string.mail_field_date] = DateUtilities.getDetailedDateTimeString(context, derivedMessage.arrivalDate!!)
        val sb = StringBuilder()
        sb.append("<table><tbody>")
        for ((field, value) in fieldList)
            sb.append("<tr><td>" + context.getString(field) + "</td><td>" + TextUtils.htmlEncode(value) + "</td></tr>")
        sb.append("</tbody></table>")
        return sb.toString()
    }

    /**
     * Resolution order: the derived sender's token, then decideSender on the derived message, then
     * the first configured account. The result is the account whose token equals that choice, or a
     * new AccountInfo wrapping the token.
     */
    fun decideFromAccount(smtpAccountList: List<SettingSmtp.AccountInfo>): SettingSmtp.AccountInfo {
        val notFoundEmail = Rfc822Token("", "", "")
        var targetEmail = getFrom().rfc822Token
        // The all-empty Rfc822Token acts as the not-found marker for a sender that was never set.
        if (targetEmail == notFoundEmail) {
            targetEmail =
                decideSender(getFrom(), getRecipientSource())
            // With an empty account list the marker token itself is kept and ends up wrapped in
            // the returned AccountInfo.
            if (targetEmail == notFoundEmail && smtpAccountList.isNotEmpty()) {
                targetEmail = smtpAccountList[0].rfc822Token
            }
        }
        // Rfc822Token equality compares name, address and comment, so an account matches only when
        // all three agree, not just the address.
        return smtpAccountList.find { it.rfc822Token == targetEmail } ?:
                SettingSmtp.AccountInfo(rfc822Token = targetEmail)
    }

    enum class BodyType { None, Truncated, Full }
    /**
     * getMode never returns View or Undefined; those are set only by generateInstanceForView and
     * generateUndefined.
     */
    private enum class Mode { ComposeNew, Reply, ReplyAll, Forward, Draft, View, Undefined;
        companion object {
            fun getMode(compositionType: CompositionType): Mode {
                return when (compositionType) {
                    CompositionType.Reply -> Reply
                    CompositionType.ReplyAll -> ReplyAll
                    CompositionType.Forward -> Forward
                    CompositionType.Draft -> Draft
                    else -> ComposeNew
                }
            }
        }
    }

    companion object {

        private fun getDerivedMessage(messageOriginal: Message, mode: Mode): Message {
            return when (mode) {
                Mode.View -> convertMessageForView(messageOriginal)
                Mode.Reply -> convertMessageForReply(messageOriginal)
                Mode.ReplyAll -> convertMessageForReplyAll(messageOriginal)
                Mode.Forward -> convertMessageForForward(messageOriginal)
                Mode.Draft -> convertMessageForDraft(messageOriginal)
                Mode.ComposeNew -> convertMessageForCreate(messageOriginal)
                else -> Message()
            }
        }

        /**
         * Reply modes fill a resource pattern with the encoded sender and date. Forward builds an
         * HTML block: a forward template line, then "label : value" lines in the order From, Date,
         * Subject, To, Cc, each ended by a break, then one blank break.
         */
        private fun getRepliedTitle(messageOriginal: Message, mode: Mode): String? {
            val context = App.getContext()
            return when (mode) {
                Mode.Reply, Mode.ReplyAll -> {
                    context.getString(
                        R.string.pattern_quote_text,
                        TextUtils.htmlEncode(messageOriginal.fromTextForDisplay),
                        TextUtils.htmlEncode(
                            DateUtilities.getDetailedDateTimeString(
                                context!!,
                                messageOriginal.arrivalDate!!
                            )
                        )
                    )
                }
                Mode.Forward -> {
                    val datetimeString = DateUtilities.getDetailedDateTimeString(context!!, messageOriginal.arrivalDate!!)
                    val fieldList = LinkedHashMap<Int, String>()
                    fieldList[R.string.mail_field_from] = messageOriginal.fromTextForDisplay
                    fieldList[R.string.mail_field_date] = datetimeString
                    fieldList[R.string.mail_field_subject] = messageOriginal.subject
                    fieldList[R.string.mail_field_to] = messageOriginal.toTextListStringForDisplay
                    if (messageOriginal.isWithCc)
                        fieldList[R.string.mail_field_cc] = messageOriginal.ccTextListStringForDisplay
                    val sb = StringBuilder()
                    sb.append(String.format("%s</br>\n", context.getString(R.string.template_forward)))
                    for ((field, value) in fieldList)
                        sb.append(context.getString(field)).append(" : ").append(TextUtils.htmlEncode(value)).append("</br>\n")
                    sb.append("</br>\n")
                    sb.toString()
                }
                else -> null
            }
        }

        fun generateUndefined(): DisplayMessageInfo {
            // Undefined carries no body and never asks for PGP text.
            return DisplayMessageInfo(Message(), Mode.Undefined, BodyType.None, false)
        }

        @JvmStatic
        fun generateInstanceForView(
                messageOriginal: Message,
                bodyType: BodyType,
                toUsePgpText: Boolean): DisplayMessageInfo {
            return DisplayMessageInfo(messageOriginal, Mode.View, bodyType, toUsePgpText)
        }

        fun generateInstanceForQuickCompose(): DisplayMessageInfo {
            // Starts from an empty original message, so the derived draft's sender comes only from
            // decideSender.
            return generateInstanceForComposition(CompositionInfo.generateInstanceForCreate(), Message())
        }

        @JvmStatic
        fun generateInstanceForComposition(
                compositionInfo: CompositionInfo,
                messageOriginal: Message): DisplayMessageInfo {
            // Composition always uses the full body; whether decrypted PGP text is shown comes
            // from the composition info.
            val mode = Mode.getMode(compositionInfo.mode)
            val toUsePgpText = compositionInfo.isTryToUseDecryption
            return DisplayMessageInfo(messageOriginal, mode, BodyType.Full, toUsePgpText)
        }

        /**
         * Unlike the composition copies, this uses the no-argument Message constructor and also
         * copies arrivalTime, which the header and quote builders read.
         */
        private fun convertMessageForView(messageOriginal: Message): Message {
            return Message().apply {
                from = messageOriginal.from
                recipientSource = messageOriginal.recipientSource
                subject = messageOriginal.subject
                body = messageOriginal.body
                truncatedBody = messageOriginal.truncatedBody
                setAttachmentList(messageOriginal.attachmentList)
                arrivalTime = messageOriginal.arrivalTime
            }
        }

        private fun convertMessageForCreate(messageOriginal: Message): Message {
            // The sender is chosen by decideSender rather than copied, recipients go in through
            // the visible-recipient setter, and attachments are not carried over.
            return Message(true).apply {
                setFrom(decideSender(messageOriginal.from, messageOriginal.recipientSource))
                subject = messageOriginal.subject
                setVisibleRecipientSource(messageOriginal.recipientSource)
                body = messageOriginal.body
                truncatedBody = messageOriginal.truncatedBody
            }
        }

        private fun convertMessageForReply(messageOriginal: Message): Message {
            return Message(true).apply {
                // Attachments are dropped, and the body is wrapped in a new MessageBody built from
                // the original's body.
                setFrom(decideSender(messageOriginal.from, messageOriginal.recipientSource))
                recipientSource = getRecipientsForReply(messageOriginal)
                subject = getSubjectForReply(messageOriginal)
                body = MessageBody(messageOriginal.body)
                truncatedBody = messageOriginal.truncatedBody
            }
        }

        private fun convertMessageForReplyAll(messageOriginal: Message): Message {
            return Message(true).apply {
                setFrom(decideSender(messageOriginal.from, messageOriginal.recipientSource))
                recipientSource = getRecipientsForReplyAll(messageOriginal)
                subject = getSubjectForReply(messageOriginal)
                body = MessageBody(messageOriginal.body)
                truncatedBody = messageOriginal.truncatedBody
            }
        }

        private fun convertMessageForForward(messageOriginal: Message): Message {
            return Message(true).apply {
                // No recipients are set, so the user picks them; attachments are kept.
                setFrom(decideSender(messageOriginal.from, messageOriginal.recipientSource))
                subject = getSubjectForForward(messageOriginal)
                body = MessageBody(messageOriginal.body)
                truncatedBody = messageOriginal.truncatedBody
                setAttachmentList(messageOriginal.attachmentList)
            }
        }

        private fun convertMessageForDraft(messageOriginal: Message): Message {
            // A draft keeps its stored sender, recipients, subject, body and attachments
            // unchanged.
            return Message(true).apply {
                from = messageOriginal.from
                recipientSource = messageOriginal.recipientSource
                subject = messageOriginal.subject
                body = messageOriginal.body
                truncatedBody = messageOriginal.truncatedBody
                setAttachmentList(messageOriginal.attachmentList)
            }
        }

        /**
         * With SMTP detection on, it tries the original sender, then To, then Cc, and takes the
         * first match. For example, an external sender with a To list holding one of the SMTP
         * addresses returns that SMTP token. No match, or detection off, gives the main email.
         */
        fun decideSender(from: EmailAddress?, visibleRecipientSource: VisibleRecipientSource): Rfc822Token {
            val toList = visibleRecipientSource.to
            val ccList = visibleRecipientSource.cc
            val am = StatusManager.getAccountManagerInstance()
            val mainEmail = am.getMainEmail()
            return if (am.isEnableSmtpDetect) {
                val smtpEmailList = am.rfc822TokenList
                // Try the original sender first, then the to list, then the cc list
                (from?.let { getMatchEmail(listOf(it), mainEmail, smtpEmailList) }
                        ?: getMatchEmail(toList, mainEmail, smtpEmailList)
                        ?: getMatchEmail(ccList, mainEmail, smtpEmailList))
                        ?: mainEmail
            } else {
                mainEmail
            }
        }

        /**
         * Matching ignores case. The main email is checked before the SMTP list, so it wins when
         * both occur in one list, and among several SMTP hits the earliest in smtpEmailList wins.
         */
        private fun getMatchEmail(
                emailList: List<EmailAddress>,
                mainEmail: Rfc822Token,
                smtpEmailList: List<Rfc822Token>
        ): Rfc822Token? {
            val lowerCaseToList = emailList.map { it.address.lowercase() }
            // A null main address lowercases to null, which never matches the non-null strings in
            // the list.
            val lowerCaseMainEmail = mainEmail.address?.lowercase()
            if (lowerCaseToList.contains(lowerCaseMainEmail))
                return mainEmail
            for (email in smtpEmailList) {
                val lowerCaseAddress = email.address?.lowercase()
                if (lowerCaseToList.contains(lowerCaseAddress))
                    return email
            }
            return null
        }

        private fun isSentOriginalBySelf(messageOriginal: Message): Boolean {
            return StatusManager.getAccountManagerInstance().isSelf(messageOriginal.from)
        }

        private fun filterSelf(toList: List<EmailAddress>): List<EmailAddress> {
            val am = StatusManager.getAccountManagerInstance()
            return toList.filter { !am.isSelf(it) }
        }

        private fun getToListForReply(messageOriginal: Message): List<EmailAddress> {
            val toList = ArrayList<EmailAddress>()
            if (isSentOriginalBySelf(messageOriginal)) {
                val toListOriginal = messageOriginal.to
                if (toListOriginal.size == 1) {
                    toList.addAll(toListOriginal)
                } else {
                    toList.addAll(filterSelf(toListOriginal))
                }
            } else {
                // For someone else's message, Reply-To addresses take priority and the sender is
                // used only when there are none.
                val rfcReplyToList = messageOriginal.rfcReplyTo
                if (rfcReplyToList.isEmpty()) {
                    toList.add(messageOriginal.from)
                } else {
                    toList.addAll(rfcReplyToList)
                }
            }
            return toList
        }

        private fun getCcListForReplyAll(messageOriginal: Message): List<EmailAddress> {
            // For your own message only the original Cc is reused; otherwise the original To and
            // Cc together become Cc. In both cases your own addresses are then removed.
            val ccList = if (isSentOriginalBySelf(messageOriginal)) {
                messageOriginal.cc
            } else {
                ArrayList<EmailAddress>().also { list ->
                    list.addAll(messageOriginal.to)
                    list.addAll(messageOriginal.cc)
                }
            }
            return filterSelf(ccList)
        }

        fun getRecipientsForReply(messageOriginal: Message): RecipientSource {
            val toList = getToListForReply(messageOriginal).toMutableList()
            // The To list can be empty when a self-sent original had only self addresses among
            // several recipients; the original sender is then used.
            if (toList.isEmpty()) {
                toList.add(messageOriginal.from)
            }
            return RecipientSource.generateInstance(toList)
        }

        fun getRecipientsForReplyAll(messageOriginal: Message): RecipientSource {
            val toList = getToListForReply(messageOriginal).toMutableList()
            val ccList = getCcListForReplyAll(messageOriginal)
            // Reply-all falls back to the sender only when both To and Cc end up empty.
            if (toList.isEmpty() && ccList.isEmpty()) {
                toList.add(messageOriginal.from)
            }
            return RecipientSource.generateInstance(toList, ccList)
        }

        private fun getSubjectForReply(messageOriginal: Message): String {
            // A null subject throws here. The prefix check is exact and case-sensitive: "Re: Hi"
            // stays as is, while "RE: Hi" becomes "Re: RE: Hi".
            var subject = messageOriginal.subject!!
            if (!subject.startsWith("Re: "))
                subject = "Re: $subject"
            return subject
        }

        private fun getSubjectForForward(messageOriginal: Message): String {
            // The prefix is always added, so forwarding "Fwd: Hi" gives "Fwd: Fwd: Hi".
            return "Fwd: " + messageOriginal.subject
        }
    }
}
