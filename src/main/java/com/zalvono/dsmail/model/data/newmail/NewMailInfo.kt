/*
 * Carries a new-mail notification's sender, subject, preview and identifiers, built either from a
 * push event or from a Bundle. A conversation-mode flag chooses between two parallel views: the
 * thread ID or the message ID, and the thread or per-message matched criteria, which in turn drive
 * the data source lookup. toBundle and fromBundle use the same private keys, so an instance can
 * round-trip through a Bundle.
 */
package com.zalvono.dsmail.model.data.newmail

import android.os.Bundle
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.push.vos.EventContentVo

class NewMailInfo(
    var from: EmailAddress,
    var subject: String,
    var bodyPreview: String,
    val messageId: Long,
    val conversationThreadId: Long,
    val mailboxId: Int,
    private val matchedCriteria: MatchedCriteria,
    private val matchedCriteriaByMessage: MatchedCriteria
) {
    /**
     * For example, with messageId 7 and conversationThreadId 3, true returns 3 and false returns
     * 7.
     */
    fun getThreadId(useConversationMode: Boolean): Long {
        return if (useConversationMode) conversationThreadId else messageId
    }

    fun getMatchedCriteria(useConversationMode: Boolean): MatchedCriteria {
        return if (useConversationMode) matchedCriteria else matchedCriteriaByMessage
    }

    /**
     * Resolves the data source from whichever criteria the mode selects, scoped to this mail's
     * mailbox.
     */
    fun getDataSourceInfo(useConversationMode: Boolean): DataSourceInfo {
        return getMatchedCriteria(useConversationMode).getDataSourceInfo(mailboxId)
    }

    fun toBundle(): Bundle = Bundle().apply {
        putBundle(BUNDLE_KEY__FROM, from.toBundle())
        putString(BUNDLE_KEY__SUBJECT, subject)
        putString(BUNDLE_KEY__BODY_PREVIEW, bodyPreview)
        putLong(BUNDLE_KEY__MESSAGE_ID, messageId)
        // The conversation thread ID is always stored here, not the value that getThreadId would
        // pick for a given mode.
        putLong(BUNDLE_KEY__THREAD_ID, conversationThreadId)
        putInt(BUNDLE_KEY__MAILBOX_ID, mailboxId)
        putBundle(BUNDLE_KEY__MATCHED_CRITERIA, matchedCriteria.toBundle())
        putBundle(BUNDLE_KEY__MATCHED_CRITERIA_BY_MESSAGE, matchedCriteriaByMessage.toBundle())
    }

    /**
     * Replaces the sender by parsing a full address description, just as fromVo does.
     */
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

        /**
         * When the event has no per-message criteria, an empty MatchedCriteria is used, so both
         * criteria fields are set.
         */
        fun fromVo(eventContentVo: EventContentVo) = NewMailInfo(
            from = EmailAddress.fromAllDescription(eventContentVo.sender),
            subject = eventContentVo.subject,
            bodyPreview = eventContentVo.preview,
            messageId = eventContentVo.messageId,
            conversationThreadId = eventContentVo.threadId,
            mailboxId = eventContentVo.mailboxId,
            matchedCriteria = eventContentVo.matchedCriteria.let { MatchedCriteria(it) },
            matchedCriteriaByMessage = eventContentVo.matchedCriteriaByMessage?.let { MatchedCriteria(it) } ?: MatchedCriteria()
        )

        /**
         * Missing keys fall back to empty strings, empty Bundles, or the 0 that getLong and getInt
         * return, rather than null.
         */
        fun fromBundle(bundle: Bundle) = bundle.run {
            NewMailInfo(
                EmailAddress.fromBundle(getBundle(BUNDLE_KEY__FROM) ?: Bundle()),
                getString(BUNDLE_KEY__SUBJECT) ?: "",
                getString(BUNDLE_KEY__BODY_PREVIEW) ?: "",
                getLong(BUNDLE_KEY__MESSAGE_ID),
                getLong(BUNDLE_KEY__THREAD_ID),
                getInt(BUNDLE_KEY__MAILBOX_ID),
                MatchedCriteria.fromBundle(getBundle(BUNDLE_KEY__MATCHED_CRITERIA) ?: Bundle()),
                MatchedCriteria.fromBundle(getBundle(BUNDLE_KEY__MATCHED_CRITERIA_BY_MESSAGE) ?: Bundle())
            )
        }
    }
}
