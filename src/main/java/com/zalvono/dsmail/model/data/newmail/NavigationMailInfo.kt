/*
 * Carries what is needed to open one new mail: sender, subject, preview, ids, mailbox and two sets
 * of matched criteria. An instance is built from a push payload (fromVo), a saved Bundle
 * (fromBundle) or a calendar-source message (fromCalendarSourceMail), and toBundle writes the same
 * fields back. The conversation-mode criteria and the per-message criteria are both kept, and
 * getDataSourceInfo picks one by mode before MatchedCriteria picks the source. from is mutable and
 * setSender replaces it from a sender string.
 */
package com.zalvono.dsmail.model.data.newmail

import android.os.Bundle

import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.push.vos.MailEventContentVo

class NavigationMailInfo(
    var from: EmailAddress,
    var subject: String,
    var bodyPreview: String,
    override val messageId: Long,
    override val conversationThreadId: Long,
    val mailboxId: Int,
    private val matchedCriteria: MatchedCriteria,
    private val matchedCriteriaByMessage: MatchedCriteria = matchedCriteria,
    val isCalendarSourceMail: Boolean = false
) : NavigationMailIdInfo {

    fun getMatchedCriteria(useConversationMode: Boolean): MatchedCriteria =
        if (useConversationMode) matchedCriteria else matchedCriteriaByMessage

    /**
     * Falls back to this mail's mailboxId when the chosen criteria are empty; e.g. message mode,
     * empty per-message criteria and mailboxId 5 give mailbox 5.
     */
    fun getDataSourceInfo(useConversationMode: Boolean): DataSourceInfo =
        getMatchedCriteria(useConversationMode).getDataSourceInfo(mailboxId)

    /**
     * Keys must stay identical to those read in fromBundle, including the exact spelling and case
     * of each.
     */
    fun toBundle(): Bundle {
        return Bundle().apply {
            putBundle(BUNDLE_KEY__FROM, from.toBundle())
            putString(BUNDLE_KEY__SUBJECT, subject)
            putString(BUNDLE_KEY__BODY_PREVIEW, bodyPreview)
            putLong(BUNDLE_KEY__MESSAGE_ID, messageId)
            putLong(BUNDLE_KEY__THREAD_ID, conversationThreadId)
            putInt(BUNDLE_KEY__MAILBOX_ID, mailboxId)
            putBundle(BUNDLE_KEY__MATCHED_CRITERIA, matchedCriteria.toBundle())
            putBundle(BUNDLE_KEY__MATCHED_CRITERIA_BY_MESSAGE, matchedCriteriaByMessage.toBundle())
            putBoolean(BUNDLE_KEY__FROM_CALENDAR_SOURCE_MAIL, isCalendarSourceMail)
        }
    }

    fun setSender(sender: String) {
        from = EmailAddress.fromAllDescription(sender)
    }

    companion object {
        private const val BUNDLE_KEY__FROM = "from"
        private const val BUNDLE_KEY__SUBJECT = "subject"
        private const val BUNDLE_KEY__BODY_PREVIEW = "body_preview"
        private const val BUNDLE_KEY__MESSAGE_ID = "message_id"
        private const val BUNDLE_KEY__THREAD_ID = "thread_id"
        private const val BUNDLE_KEY__MAILBOX_ID = "mailbox_Id"
        private const val BUNDLE_KEY__MATCHED_CRITERIA = "matched_criteria"
        private const val BUNDLE_KEY__MATCHED_CRITERIA_BY_MESSAGE = "matched_criteria_by_message"
        private const val BUNDLE_KEY__FROM_CALENDAR_SOURCE_MAIL = "from_calendar_source_mail"

        /**
         * A null per-message criteria in the payload becomes an empty MatchedCriteria, so message
         * mode then falls back to the mailbox id; isCalendarSourceMail stays false.
         */
        fun fromVo(mailEventContentVo: MailEventContentVo): NavigationMailInfo {
            return NavigationMailInfo(
                EmailAddress.fromAllDescription(mailEventContentVo.sender),
                mailEventContentVo.subject,
                mailEventContentVo.preview,
                mailEventContentVo.messageId,
                mailEventContentVo.threadId,
                mailEventContentVo.mailboxId,
                MatchedCriteria(mailEventContentVo.matchedCriteria),
                mailEventContentVo.matchedCriteriaByMessage?.let { MatchedCriteria(it) } ?: MatchedCriteria(),
            )
        }

        /**
         * Missing entries give empty strings, 0 for the ids and mailbox, empty criteria and false
         * for the calendar flag.
         */
        fun fromBundle(bundle: Bundle): NavigationMailInfo {
            return NavigationMailInfo(
                EmailAddress.fromBundle(bundle.getBundle(BUNDLE_KEY__FROM) ?: Bundle()),
                bundle.getString(BUNDLE_KEY__SUBJECT) ?: "",
                bundle.getString(BUNDLE_KEY__BODY_PREVIEW) ?: "",
                bundle.getLong(BUNDLE_KEY__MESSAGE_ID),
                bundle.getLong(BUNDLE_KEY__THREAD_ID),
                bundle.getInt(BUNDLE_KEY__MAILBOX_ID),
                MatchedCriteria.fromBundle(bundle.getBundle(BUNDLE_KEY__MATCHED_CRITERIA) ?: Bundle()),
                MatchedCriteria.fromBundle(bundle.getBundle(BUNDLE_KEY__MATCHED_CRITERIA_BY_MESSAGE) ?: Bundle()),
                bundle.getBoolean(BUNDLE_KEY__FROM_CALENDAR_SOURCE_MAIL, false),
            )
        }

        /**
         * Null input gives null; otherwise the criteria are the message's star flag and its own
         * mailbox, used for both modes, and the calendar flag is set.
         */
        fun fromCalendarSourceMail(messageBase: MessageBase?): NavigationMailInfo? {
            return messageBase?.let {
                NavigationMailInfo(
                    it.from,
                    it.subject,
                    it.bodyPreview,
                    it.id,
                    it.threadId,
                    it.mailboxId,
                    MatchedCriteria(it.isStarred, listOf(it.mailboxId), emptyList()),
                    isCalendarSourceMail = true,
                )
            }
        }
    }
}
