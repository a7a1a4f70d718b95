/*
 * Builds a message preview on top of MessageBase, either directly from raw values or from a
 * MessagePreviewVo through fromVo. The init block copies each constructor argument into fields
 * inherited from MessageBase, parsing the sender and every recipient description into EmailAddress
 * objects. A separate thread id for database writes lives in threadIdForDbValue. fromVo sets it
 * from the VO after construction, and threadIdForDb falls back to threadId when it is null.
 */
package com.zalvono.dsmail.model.data.message

import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.net.vos.member.MessagePreviewVo

/**
 * Preview of a message.
 */
class MessagePreview(
    messageId: Long,
    rfcMessageId: String,
    threadId: Long,
    mailboxId: Int,
    fromDescription: String,
    recipients: List<String>,
    subject: String,
    bodyPreview: String?,
    arrivalTime: Long,
    lastModifiedTime: Long,
    isExpired: Boolean,
    type: Int,
    referTo: Long,
    replied: Boolean,
    forwarded: Boolean,
    star: Boolean,
    read: Boolean,
    private val mIsWithAttachment: Boolean
) : MessageBase() {

    /**
     * Starts equal to the constructor's threadId. fromVo then replaces it with the VO's value for
     * the chosen conversation mode.
     */
    private var threadIdForDbValue: Long? = threadId

    /**
     * Answers from the flag given at construction rather than from any MessageBase state.
     */
    override fun isWithAttachment(): Boolean = mIsWithAttachment

    /**
     * Thread id used when writing this message to the database.
     * Falls back to [threadId] when no value is set.
     *
     * @return the threadId field that you want to insert to DB
     */
    val threadIdForDb: Long
        get() = threadIdForDbValue ?: threadId

    companion object {
        /**
         * Companion object factory to create a MessagePreview from its correspondent VO instance.
         *
         * @return MessagePreview built by MessagePreviewVo
         */
        fun fromVo(
            messagePreviewVo: MessagePreviewVo,
            conversationMode: Boolean,
            threadIdForCache: Long
        ): MessagePreview {
            val id = messagePreviewVo.id
            val rfcMessageId = messagePreviewVo.rfcMessageId
            val mailboxId = messagePreviewVo.mailboxId
            val fromDescription = messagePreviewVo.from
            val recipients = messagePreviewVo.recipients
            val subject = messagePreviewVo.subject
            val bodyPreview = messagePreviewVo.bodyPreview
            val arrivalTime = messagePreviewVo.arrivalTime
            val lastModifiedTime = messagePreviewVo.lastModifiedTime
            val isExpired = messagePreviewVo.isExpired
            val type = messagePreviewVo.type
            // The VO's replyTo value is carried into the preview as referTo.
            val referTo = messagePreviewVo.replyTo
            val isReplied = messagePreviewVo.isReplied
            val isForwarded = messagePreviewVo.isForwarded
            val isStarred = messagePreviewVo.isStarred
            val isRead = messagePreviewVo.isRead
            val isWithAttachment = messagePreviewVo.isWithAttachment

            // threadIdForCache becomes threadId, while the database thread id is set separately
            // below, so the two can differ.
            return MessagePreview(
                id,
                rfcMessageId,
                threadIdForCache,
                mailboxId,
                fromDescription,
                recipients,
                subject,
                bodyPreview,
                arrivalTime,
                lastModifiedTime,
                isExpired,
                type,
                referTo,
                isReplied,
                isForwarded,
                isStarred,
                isRead,
                isWithAttachment
            ).apply {
                // Runs after init has finished, so it overrides the threadId-based default.
                threadIdForDbValue = messagePreviewVo.getThreadIdForDb(conversationMode)
            }
        }
    }

    init {
        this.id = messageId
        this.rfcMessageId = rfcMessageId
        // threadIdForDb reads this value whenever threadIdForDbValue is null.
        this.threadId = threadId
        this.mailboxId = mailboxId
        // The sender is parsed from its full description string. Each recipient below gets the
        // same parsing, keeping list order and size.
        this.from = EmailAddress.fromAllDescription(fromDescription)
        this.recipients =
            ArrayList<EmailAddress?>(recipients.size).apply {
                for (recipient in recipients)
                    this.add(
                        EmailAddress.fromAllDescription(recipient)
                    )
            }
        this.subject = subject
        this.bodyPreview = bodyPreview
        this.arrivalTime = arrivalTime
        this.lastModifiedTime = lastModifiedTime
        this.isExpired = isExpired
        this.type = type
        this.referTo = referTo
        this.isReplied = replied
        this.isForwarded = forwarded
        this.isStarred = star
        this.isRead = read
    }
}
