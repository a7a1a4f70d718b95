/*
 * Reads and writes rows of the message content provider, turning cursors into Message and
 * MessagePreview objects and those objects back into ContentValues. Queries go through
 * CommonDbUtil with a lambda that converts each cursor row, while writes either call the
 * ContentResolver directly or are collected as ContentProviderOperations and applied as one batch.
 * In conversation mode, rows that share an RFC message id are collapsed into a single object that
 * keeps the others as its relative messages, with star and read state combined across them.
 * Inserts and updates also keep the thread map, the attachment rows and the delay-send list in
 * step, and drafts need their thread to exist before they are written.
 */
package com.zalvono.dsmail.providers.message

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import com.google.gson.Gson
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.composer.DelaySendUtil
import com.zalvono.dsmail.model.composer.LocalDraftInfo
import com.zalvono.dsmail.model.data.CompositionType
import com.zalvono.dsmail.model.data.DraftType
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.DisplayInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.message.MessageBody
import com.zalvono.dsmail.model.data.message.MessageIdentifyInfo
import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.model.data.message.MessageStatus
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.providers.LocalDraftColumns
import com.zalvono.dsmail.providers.attachment.AttachmentUtils
import com.zalvono.dsmail.providers.common.CommonDbUtil
import com.zalvono.dsmail.providers.mailbox.MailboxUtils
import com.zalvono.dsmail.providers.thread.MessageThreadMapUtils
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.dsmail.util.ConversationModeUtil
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.Utilities
import java.util.Comparator
import java.util.concurrent.TimeUnit

/**
 * Stateless helper; every function takes the Context it queries through, so calls can come from
 * any caller that holds one.
 */
object MessageUtils {
    const val MESSAGE_ID_NONE: Long = 0

    const val MAIL_MERGE_ID_NONE = 0
    /**
     * Joins address lists into one column string when writing; the read side splits those strings
     * back with EmailAddress.toMailList.
     */
    private const val SEPARATOR_ADDR_LIST = ", "

    private const val LOG_TAG = "MessageUtils"

    // Brings the stored messages of the thread in line with the messages and drafts of the given thread
    fun replaceAllMessageInThread(context: Context, messageThread: MessageThread, allExistedMessages: Collection<MessageIdentifyInfo>) {
        // The sync below sorts ids into insert, update and delete sets. For example, with stored
        // ids {5,7,9}, stored draft id {9}, incoming ids {5,8} with no drafts and 5 already known,
        // it inserts 8, updates 5 and deletes ({7,9} ∪ {9}) − {} = {7,9}.
        val threadId = messageThread.id
        val allMessageAndDraftList = messageThread.getAllMessageAndDraftList()
        val allIdentifyInfoList = allMessageAndDraftList.map {
            MessageIdentifyInfo(it.id, it.rfcMessageId, it.arrivalTime)
        }
        val messageIdsInDb = queryMessageIdsInThread(context, threadId)
        val allMessageIds = allIdentifyInfoList.map { it.messageId }
        val draftIdsInDb = queryDraftIdsInThread(context, threadId)
        val draftIds = allMessageAndDraftList.filter { it.isDraft }.map { it.id }

        // Set difference on MessageIdentifyInfo, so an incoming message counts as new unless an
        // equal identifier (id, RFC id and arrival time together) is already in
        // allExistedMessages.
        val toBeInsertedIds = allIdentifyInfoList.subtract(allExistedMessages).map { it.messageId }
        // Every incoming id that is not newly inserted is updated, whether or not its stored
        // fields changed.
        val toBeUpdatedIds = allMessageIds.subtract(toBeInsertedIds)
        // Rows stored for the thread but missing from the incoming list, plus stored drafts that
        // the incoming list no longer marks as drafts, are deleted. Ids of zero or below are never
        // deleted here.
        val toBeDeletedIds = messageIdsInDb.subtract(allMessageIds).union(draftIdsInDb).subtract(draftIds)
                .filter { it > 0 }

        val toBeInserted = allMessageAndDraftList.filter { toBeInsertedIds.contains(it.id) }
        val toBeUpdated = allMessageAndDraftList.filter { toBeUpdatedIds.contains(it.id) }

        // Deletes are queued before inserts and updates, and all of them run in one
        // applyOperations call.
        val operations = ArrayList<ContentProviderOperation>()
        operations.addAll(convertToOperationForDeleteMessages(toBeDeletedIds))
        operations.addAll(convertToOperationForInsertMessagePreviews(toBeInserted))
        operations.addAll(convertToOperationForUpdateMessages(toBeUpdated))
        CommonDbUtil.applyOperations(context, operations)
        // The thread map is rewritten only after the message rows are in place, and delay-send
        // entries are dropped only for the ids that were deleted.
        MessageThreadMapUtils.replaceAllMessageInThread(context, messageThread)
        DelaySendUtil.removeFromDelaySend(toBeDeletedIds)
    }

    @JvmStatic
    fun queryMessage(context: Context, messageId: Long): Message? {
        // In conversation mode the row is merged with every row sharing its RFC id, and the copy
        // with the requested id is kept as the result.
        val message = if (ConversationModeUtil.isCurrentUseConversationMode){
            queryMessageMergedWithSameRfc(context, messageId)
        } else {
            queryMessageWithoutMerge(context, messageId)
        }
        // Attachments are loaded for the id of the returned message, after any merge.
        message?.setAttachmentList(AttachmentUtils.queryAttachmentList(context, message!!.id))
        return message
    }

    @JvmStatic
    fun queryMessage(context: Context, rfcMessageId: String): Message? {
        val uri = MessageColumns.getContentUriByRfcMessageId(rfcMessageId)
        // May be null when no user component exists; the ownership comparison then sees null for
        // every mailbox.
        val mailboxManager = App.getInstance().userComponent?.mailboxManager()

        // Among all rows with this RFC id the best match is chosen by: starred first, then
        // messages outside predefined mailboxes, then messages in an owned mailbox, then anything
        // not in Sent. Returns null when no row matches.
        return CommonDbUtil.queryDataList(context, uri, convertCursorToData = {
            convertCursorToMessage(it)
        }).sortedWith(
                compareByDescending(Message::isStarred).thenByDescending { !MailboxInfo.isPredefined(it.mailboxId) }
                        .thenComparing(Comparator<Message> { o1, o2 ->
                            val isOwn2 = mailboxManager?.queryMailbox(o2.mailboxId)?.isOwn
                            // compareValues orders null before false before true, and the operands
                            // are swapped to make this descending. So an owned mailbox (true)
                            // ranks ahead of false, and false ranks ahead of an unknown mailbox
                            // (null).
                            val isOwn1 = mailboxManager?.queryMailbox(o1.mailboxId)?.isOwn
                            compareValues(isOwn2, isOwn1)
                        })
                        .thenByDescending { (it.mailboxId != MailboxInfo.SENT_ID) }
        ).firstOrNull()
    }

    private fun queryMessageMergedWithSameRfc(context: Context, messageId: Long): Message? {
        // This URI returns every row that shares an RFC id with the given message, and the merge
        // then keeps the row whose id equals messageId.
        val uri = MessageColumns.getContentUriWithSameRfcMessageByMessageId(messageId)
        val messageList  =  CommonDbUtil.queryDataList(context, uri, convertCursorToData = {
            convertCursorToMessage(it)
        })
        // Returns null if the query finds no rows, the row itself if it finds one, and a merged
        // object otherwise.
        return mergeMessagesWithSameRfcIdToOne(messageList, messageId)
    }

    private fun queryMessageWithoutMerge(context: Context, messageId: Long): Message? {
        val uri = MessageColumns.getContentUri(messageId)
        return CommonDbUtil.queryData(context, uri, convertCursorToData = {
            convertCursorToMessage(it)
        })
    }

    /**
     * Reads the first row of the local-draft table as (server_id, server_id_thread). When the
     * table yields no row, the fixed pair below is returned instead.
     */
    fun queryUniqueLocalDraftMessageId(context: Context): Pair<Long, Long> {
        return CommonDbUtil.queryData(context, LocalDraftColumns.getContentUri()) { cursor: Cursor ->
            val serverId: Long = cursor.getLong(cursor.getColumnIndex("server_id"))
            val threadId: Long = cursor.getLong(cursor.getColumnIndex("server_id_thread"))
            Pair(serverId, threadId)
        } ?: Pair(-10001L, -10001L)
    }

    /**
     * Returns the raw previews unchanged when conversation mode is off, because
     * mergeMessagePreviewByRfcId checks the mode itself.
     */
    fun queryMergedMessagePreviewsInThread(context: Context, threadId: Long, displayInfo: DisplayInfo): Collection<MessagePreview> {
        val messagePreviewList = queryMessagePreviewsInThread(context, threadId)
        return mergeMessagePreviewByRfcId(messagePreviewList, displayInfo)
    }

    /**
     * Loads the id, RFC id and arrival time of every stored message. This is the kind of
     * collection replaceAllMessageInThread compares incoming messages against.
     */
    fun queryMessageIdentifiers(context: Context): Collection<MessageIdentifyInfo>{
        val uri = MessageColumns.CONTENT_URI
        val columns = arrayOf(
                "server_id",
                "rfc_message_id",
                "arrival_time"
        )
        return CommonDbUtil.queryDataList(context, uri, columns, convertCursorToData = {
            convertCursorToIdentifyInfo(it)
        })
    }

    private fun queryMessageIdsInThread(context: Context, threadId: Long): Set<Long> {
        val uri = MessageColumns.getContentUriForMessagesInThread(threadId)
        val columns = arrayOf("server_id")
        return CommonDbUtil.queryDataList(context, uri, columns, convertCursorToData = {
            it.getLong(it.getColumnIndex("server_id"))
        }).toSet()
    }

    /**
     * Keeps only rows whose type column equals 1; other rows become null in the converter. This is
     * the same type value that cancelScheduleSend writes.
     */
    fun queryDraftIdsInThread(context: Context, threadId: Long): Set<Long> {
        val uri = MessageColumns.getContentUriForMessagesInThread(threadId)
        val columns = arrayOf("server_id", "type")
        return CommonDbUtil.queryDataList(context, uri, columns, convertCursorToData = {
            if (it.getInt(it.getColumnIndex("type")) == 1)
                it.getLong(it.getColumnIndex("server_id"))
            else
                null
        }).toSet()
    }

    @JvmStatic
    fun queryRecentlyAddressList(context: Context): List<String> {
        val uri = MessageColumns.CONTENT_URI
        val columns = arrayOf("type", "from_addr",
                "recipients", "to_addr_list",
                "cc_addr_list", "bcc_addr_list")
        // The cutoff is computed in milliseconds and converted to seconds, so arrival_time is
        // compared in seconds. Thirty days is 2,592,000,000 ms, or 2,592,000 s.
        val DAYS_IN_MILLI = TimeUnit.DAYS.toMillis(30)
        val timeOffsetThirtyDays = System.currentTimeMillis() - DAYS_IN_MILLI
        // Rows in mailboxes -5 and -6 are left out, and only messages newer than the cutoff are
        // read.
        val selection = "server_id_mailbox != -5" +
                " AND server_id_mailbox != -6" +
                " AND arrival_time > " +
                TimeUnit.SECONDS.convert(timeOffsetThirtyDays, TimeUnit.MILLISECONDS)

        // Rows come newest first, and distinct keeps each address at its first occurrence, so the
        // result lists the most recently used addresses first.
        return CommonDbUtil.queryDataList(context, uri, columns, selection, null,
                "arrival_time DESC", convertCursorToData = { cursor: Cursor ->
            convertCursorToCommunicateAddressList(cursor)
        }).flatten().distinct()
    }

    /**
     * With ascending order and firstOrNull, this returns the smallest arrival_time among
     * non-expired rows of type 3, or null when there are none.
     */
    fun queryLatestScheduleArrivalTime(context: Context): Long? {
        val uri = MessageColumns.CONTENT_URI
        val columns = arrayOf("arrival_time")
        val selection = "type = 3 AND is_expired = 0"
        val sortOrder = "arrival_time ASC"

        return CommonDbUtil.queryDataList(context, uri, columns, selection, null, sortOrder, convertCursorToData = {
            it.getLong(it.getColumnIndex("arrival_time"))
        }).firstOrNull()
    }

    /**
     * Returns null when no row has this id.
     */
    fun queryMessageLocalAttachmentFolderName(context: Context, messageId: Long): String? {
        val uri = MessageColumns.getContentUri(messageId)
        val column = arrayOf("local_attachment_folder_name")
        return CommonDbUtil.queryData(context, uri, column) {
            it.getString(it.getColumnIndex("local_attachment_folder_name"))
        }
    }

    @JvmStatic
    fun queryEditable(context: Context, messageId: Long): Boolean {
        val uri = MessageColumns.getContentUriForEditable(messageId)
        return CommonDbUtil.queryData(context, uri) { cursor: Cursor ->
            cursor.getInt(cursor.getColumnIndex("is_editable")) > 0
        } ?: false
    }

    /**
     * Keeps drawing random integers until one is not used as a folder name by any message row; the
     * number of attempts has no upper bound.
     */
    fun getUsableLocalAttachmentFolderName(context: Context): String {
        val columns = arrayOf("server_id")
        while (true) {
            val randomName = Utilities.getRandomInt().toString()
            val uri = MessageColumns.getContentUriByLocalAttachmentFolderName(randomName)
            if (!CommonDbUtil.checkExist(context, uri, columns)) {
                return randomName
            }
        }
    }

    /**
     * Returns true only when the focused mailbox is a share mailbox and none of the messages in
     * messageBase (including merged relatives) lives in it.
     */
    fun isToShowNoneShareIcon(context: Context, messageBase: MessageBase, dataSourceInfo: DataSourceInfo): Boolean {
        val focusOnMailbox = dataSourceInfo.focusOnMailbox
        val isShareMailbox = MailboxUtils.isShareMailbox(context, focusOnMailbox)
        if (!isShareMailbox) {
            return false
        }

        val allMessageList = messageBase.allMessageList
        return allMessageList.none { message ->
            message.mailboxId == focusOnMailbox
        }
    }

    /**
     * Groups the previews by RFC id and picks one representative per group, so each RFC id appears
     * once in the result.
     */
    fun mergeMessagePreviewByRfcId(messageList: Collection<MessagePreview>, displayInfo: DisplayInfo):  Collection<MessagePreview> {
        if (!ConversationModeUtil.isCurrentUseConversationMode) {
            return messageList
        }

        val mergedMap = messageList.groupBy {
            it.rfcMessageId
        }.mapValues{
            mergeMessagePreviewsWithSameRfcIdToOne(it.value, displayInfo)
        }
        // Filtering the original collection, rather than using the map's values, keeps the input
        // order. Groups whose merge returned null drop out.
        return messageList.filter {
            it == mergedMap[it.rfcMessageId]
        }
    }

    @JvmStatic
    fun checkWithFullOrTruncated(context: Context, messageId: Long): Boolean {
        // True when either the full or the truncated body is stored locally.
        val status = loadMessageStatus(context, messageId)
        return status.isWithTruncated || status.isWithFull
    }

    /**
     * Falls back to a default MessageStatus, and logs an error, when the status query has no row
     * for this id.
     */
    fun loadMessageStatus(context: Context, messageId: Long): MessageStatus {
        return internalLoadMessageStatus(
            context,
            MessageColumns.getContentUriForSingleMessageStatus(messageId)
        )[messageId] ?: MessageStatus().also {
            LogUtil.e(LOG_TAG, "loadMessageStatus: status for message id not found")
        }
    }

    /**
     * Returns one status per message in the thread, keyed by server_id.
     */
    fun loadMessageStatusByThread(context: Context, threadId: Long): Map<Long, MessageStatus> {
        val uri = MessageColumns.getContentUriForMessagesStatusByThread(threadId)
        return internalLoadMessageStatus(context, uri)
    }

    /**
     * Keys each row by server_id. Every flag is read as an int, and any value above zero counts as
     * true.
     */
    private fun internalLoadMessageStatus(context: Context, uri: Uri): Map<Long, MessageStatus> {
        val columns = arrayOf(
            "server_id",
            "is_draft",
            "is_downloaded",
            "with_full",
            "with_truncated",
            "rfc_reply_to_addr_list"
        )
        return CommonDbUtil.queryDataListToMap(context, uri, columns, {
            it.getLong(it.getColumnIndex("server_id"))
        }, {
            val status = MessageStatus()
            val isDraftCol = it.getColumnIndex("is_draft")
            val isDownloadedCol = it.getColumnIndex("is_downloaded")
            val isWithFullCol = it.getColumnIndex("with_full")
            val isWithTruncatedCol = it.getColumnIndex("with_truncated")
            val isRfcReplyToCol = it.getColumnIndex("rfc_reply_to_addr_list")

            val isDraft = it.getInt(isDraftCol) > 0
            val isDownloaded = it.getInt(isDownloadedCol) > 0
            val isWithFull = it.getInt(isWithFullCol) > 0
            val isWithTruncated = it.getInt(isWithTruncatedCol) > 0
            val isRfcReplyToLoaded = it.getInt(isRfcReplyToCol) > 0

            status.setIsDraft(isDraft)
            status.setIsDownloaded(isDownloaded)
            status.setIsWithFull(isWithFull)
            status.setIsWithTruncated(isWithTruncated)
            status.setIsRfcReplyToLoaded(isRfcReplyToLoaded)
            status
        })
    }

    /**
     * Turns a composing message into a new local draft. Its ids come from LocalDraftInfo, which is
     * computed from the original message.
     */
    fun insertLocalDraftFromMessage(context: Context, message: ComposingMessage): LocalDraftInfo {
        val draftInfo = LocalDraftInfo.computeFromMessage(context, message.originalMessage)
        // Times are stored in seconds, so the current time in milliseconds is converted first;
        // arrival and last-modified times are both set to now.
        val lastModifiedTimeInSeconds = TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
        message.id = draftInfo.messageId
        message.threadId = draftInfo.threadId
        message.mailboxId = MailboxInfo.DRAFTS_ID
        // A local draft starts with an empty RFC id.
        message.rfcMessageId = ""
        message.lastModifiedTime = lastModifiedTimeInSeconds
        message.arrivalTime = lastModifiedTimeInSeconds
        message.isRead = true
        // The mail-merge settings are copied from the original message so that the draft row keeps
        // them.
        message.mailMergeId = message.originalMessage.mailMergeId
        message.mailMergeHeaderList = message.originalMessage.mailMergeHeaderList
        message.mailMergeIdxEmail = message.originalMessage.mailMergeIdxEmail

        // The thread row must exist before the message row is inserted with isNew set, which
        // writes server_id_thread.
        ThreadUtils.assumeThreadExist(
                context,
                message.threadId,
                message.lastModifiedTime
        )

        // Insertion goes through insertMessage, which writes the thread map and attachments as
        // well.
        insertMessage(context, message, convertMessageToContentValues(message, true))
        return draftInfo
    }

    @JvmStatic
    fun updateMessage(context: Context, message: Message) {
        // Only drafts get their thread created here, because a draft may belong to a thread that
        // has no row yet.
        if (message.isDraft) {
            ThreadUtils.assumeThreadExist(
                    context,
                    message.threadId,
                    message.lastModifiedTime
            )
        }

        val messageUri = MessageColumns.getContentUri(message.id)

        // Existence is checked through queryMessage, which also merges rows by RFC id and loads
        // attachments in conversation mode.
        val existedMessage = queryMessage(context, message.id)
        val updatedCount = if (existedMessage != null) {
            // An update leaves out server_id_thread (isNew is false), and attachments are replaced
            // only after the row update.
            context.contentResolver.update(messageUri, convertMessageToContentValues(message, false), null, null)
                    .also { AttachmentUtils.replaceMessageAttachments(context, message) }
        } else {
            // Inserting returns no count, so the log reports 0 rows updated in that branch.
            insertMessage(context, message, convertMessageToContentValues(message,true))
            0
        }

        Log.i(LOG_TAG, "updateMessage: $updatedCount row(s) are updated")
    }

    private fun insertMessage(context: Context, message: Message, contentValues: ContentValues) {
        // Rows that are neither drafts nor carry a body preview are skipped without notice, so
        // nothing is written for them: no row, no thread map entry, no attachments.
        if (!message.isDraft && !message.isWithBodyPreview) {
            return
        }

        // The message row is inserted first, and then its thread map entry and attachment rows
        // follow.
        context.contentResolver.insert(MessageColumns.CONTENT_URI, contentValues)
        MessageThreadMapUtils.insert(context, message)

        AttachmentUtils.insertMessageAttachments(context, message)
    }

    /**
     * Changes only the star column of one message; the updated count is logged and not returned.
     */
    fun updateMessageStar(context: Context, messageId: Long, star: Boolean) {
        val contentResolver = context.contentResolver
        val messageUri = MessageColumns.getContentUri(messageId)

        val contentValues = ContentValues()
        contentValues.put("star", star)

        val updatedCount = contentResolver.update(messageUri, contentValues, null, null)
        Log.i(LOG_TAG, "updateMessageStar: $updatedCount row(s) are updated")
    }

    /**
     * Changes only the read column of one message; the updated count is logged and not returned.
     */
    fun updateMessageRead(context: Context, messageId: Long, read: Boolean) {
        val contentResolver = context.contentResolver
        val messageUri = MessageColumns.getContentUri(messageId)

        val contentValues = ContentValues()
        contentValues.put("read", read)

        val updatedCount = contentResolver.update(messageUri, contentValues, null, null)
        Log.i(LOG_TAG, "updateMessageRead: $updatedCount row(s) are updated")
    }

    /**
     * Moves one message by changing only its server_id_mailbox column.
     */
    fun updateMessageMailbox(context: Context, messageId: Long, mailboxId: Int) {
        val contentResolver = context.contentResolver
        val messageUri = MessageColumns.getContentUri(messageId)

        val contentValues = ContentValues()
        contentValues.put("server_id_mailbox", mailboxId)

        val updatedCount = contentResolver.update(messageUri, contentValues, null, null)
        Log.i(LOG_TAG, "updateMessageMailbox: $updatedCount row(s) are updated")
    }

    /**
     * Rewrites mailbox, type and arrival time together. With type 1 the row no longer matches the
     * type = 3 filter in queryLatestScheduleArrivalTime, and it is picked up by
     * queryDraftIdsInThread.
     */
    fun cancelScheduleSend(context: Context, messageId: Long) {
        val contentResolver = context.contentResolver
        val messageUri = MessageColumns.getContentUri(messageId)
        // Arrival time is stored in seconds, like the other timestamps in this table.
        val now = TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS)

        val contentValues = ContentValues()
        contentValues.put("server_id_mailbox", -3)
        contentValues.put("type", 1)
        contentValues.put("arrival_time", now)

        val updatedCount = contentResolver.update(messageUri, contentValues, null, null)
        Log.i(LOG_TAG, "cancelScheduleSend: $updatedCount row(s) are updated")
    }

    /**
     * Deletes all given rows in one batch, then removes the same ids from the delay-send list even
     * if some rows did not exist.
     */
    fun deleteMessage(context: Context, messageIdList: Collection<Long>) {
        val operations = ArrayList(convertToOperationForDeleteMessages(messageIdList))
        CommonDbUtil.applyOperations(context, operations)

        DelaySendUtil.removeFromDelaySend(messageIdList)
    }

    /**
     * Projects only the columns that convertCursorToMessagePreview reads; any other column would
     * come back as index -1 there.
     */
    private fun queryMessagePreviewsInThread(context: Context, threadId: Long): List<MessagePreview> {
        val uri = MessageColumns.getContentUriForMessagesInThread(threadId)

        val columns = arrayOf("server_id",
                "rfc_message_id",
                "thread_id_for_usage",
                "server_id_mailbox",
                "arrival_time",
                "last_modified",
                "is_expired",
                "is_replied",
                "is_forwarded",
                "star",
                "read",
                "has_attachment",
                "type",
                "compose_type",
                "refer_to",
                "is_refer_to_draft",
                "from_addr",
                "recipients",
                "subject",
                "body_preview")

        return CommonDbUtil.queryDataList(context, uri, columns, convertCursorToData = {
            convertCursorToMessagePreview(it)
        })
    }

    /**
     * Builds a full Message from one row. Every column looked up below must be in the cursor,
     * because getColumnIndex returns -1 for an absent column.
     */
    private fun convertCursorToMessage(cursor: Cursor): Message {
        val idCol = cursor.getColumnIndex("server_id")
        val rfcMessageIdCol = cursor.getColumnIndex("rfc_message_id")
        val threadIdCol = cursor.getColumnIndex("thread_id_for_usage")
        val mailboxIdCol = cursor.getColumnIndex("server_id_mailbox")
        val arrivalTimeCol = cursor.getColumnIndex("arrival_time")
        val lastModifyTimeCol = cursor.getColumnIndex("last_modified")
        val isExpiredCol = cursor.getColumnIndex("is_expired")
        val mailMergeIdCol = cursor.getColumnIndex("mail_merge_id")
        val mailMergeHeadersCol = cursor.getColumnIndex("mail_merge_headers")
        val mailMergeIdxEmailCol = cursor.getColumnIndex("mail_merge_idx_email")
        val typeCol = cursor.getColumnIndex("type")
        val composeTypeCol = cursor.getColumnIndex("compose_type")
        val refToCol = cursor.getColumnIndex("refer_to")
        val isRefToDraftCol = cursor.getColumnIndex("is_refer_to_draft")
        val isRepliedCol = cursor.getColumnIndex("is_replied")
        val isForwardedCol = cursor.getColumnIndex("is_forwarded")
        val starCol = cursor.getColumnIndex("star")
        val readCol = cursor.getColumnIndex("read")
        val fromCol = cursor.getColumnIndex("from_addr")
        val toAddrCol = cursor.getColumnIndex("to_addr_list")
        val ccAddrCol = cursor.getColumnIndex("cc_addr_list")
        val bccAddrCol = cursor.getColumnIndex("bcc_addr_list")
        val rfcReplyToAddrListCol = cursor.getColumnIndex("rfc_reply_to_addr_list")
        val subjectCol = cursor.getColumnIndex("subject")
        val bodyHtmlCol = cursor.getColumnIndex("body_html")
        val blockQuoteCol = cursor.getColumnIndex("block_quote")
        val bodyPlainCol = cursor.getColumnIndex("body_plain")
        val truncatedBodyHtmlCol = cursor.getColumnIndex("truncated_body_html")
        val truncatedBlockQuoteCol = cursor.getColumnIndex("truncated_block_quote")
        val truncatedBodyPlainCol = cursor.getColumnIndex("truncated_body_plain")
        val bodyPreviewCol = cursor.getColumnIndex("body_preview")
        val bodyPlainExceedLimitCol = cursor.getColumnIndex("is_body_plain_exceed_limit")
        val bodyHtmlExceedLimitCol = cursor.getColumnIndex("is_body_html_exceed_limit")
        val blockQuoteExceedLimitCol = cursor.getColumnIndex("is_block_quote_exceed_limit")

        val id = cursor.getLong(idCol)
        val rfcMessageId = cursor.getString(rfcMessageIdCol)
        val threadId = cursor.getLong(threadIdCol)
        val mailboxId = cursor.getInt(mailboxIdCol)
        val message = Message(id, rfcMessageId, mailboxId, threadId)

        // A Gson fromJson call on a null string returns null, so an empty mail-merge header or
        // block-quote column gives a null list.
        val gson = Gson()
        message.arrivalTime = cursor.getLong(arrivalTimeCol)
        message.lastModifiedTime = cursor.getLong(lastModifyTimeCol)
        message.isExpired = cursor.getInt(isExpiredCol) > 0
        message.mailMergeId = cursor.getInt(mailMergeIdCol)
        // Parses into a raw List, and the cast assumes that the stored JSON is an array of
        // strings.
        message.mailMergeHeaderList = gson.fromJson(cursor.getString(mailMergeHeadersCol), List::class.java) as List<String>?
        message.mailMergeIdxEmail = cursor.getInt(mailMergeIdxEmailCol)
        message.type = cursor.getInt(typeCol)
        // compose_type is read twice, once into draftType and once into compositionType, each with
        // its own parser.
        message.draftType = DraftType.fromDBName(cursor.getString(composeTypeCol))
        message.compositionType = CompositionType.fromDbName(cursor.getString(composeTypeCol))
        message.referTo = cursor.getLong(refToCol)
        message.setIsReferToDraft(cursor.getInt(isRefToDraftCol) > 0)
        message.isReplied = cursor.getInt(isRepliedCol) > 0
        message.isForwarded = cursor.getInt(isForwardedCol) > 0
        message.isStarred = cursor.getInt(starCol) > 0
        message.isRead = cursor.getInt(readCol) > 0
        // The addresses are parsed with the flag set to false here, while queryRecentlyAddressList
        // passes true.
        message.from = EmailAddress.fromAllDescription(cursor.getString(fromCol))
        message.setToAddrList(EmailAddress.toMailList(cursor.getString(toAddrCol), false))
        message.setCcAddrList(EmailAddress.toMailList(cursor.getString(ccAddrCol), false))
        message.setBccAddrList(EmailAddress.toMailList(cursor.getString(bccAddrCol), false))
        message.setRfcReplyToAddrList(EmailAddress.toMailList(cursor.getString(rfcReplyToAddrListCol), false))
        message.subject = cursor.getString(subjectCol)

        // get message body and set
        val bodyHtml = cursor.getString(bodyHtmlCol)
        val bodyPlain = cursor.getString(bodyPlainCol)
        val blockQuote = gson.fromJson(cursor.getString(blockQuoteCol), List::class.java) as List<String>?
        val isBodyPlainExceedLimit = cursor.getInt(bodyPlainExceedLimitCol) > 0
        val isBodyHtmlExceedLimit = cursor.getInt(bodyHtmlExceedLimitCol) > 0
        val isBlockQuoteExceedLimit = cursor.getInt(blockQuoteExceedLimitCol) > 0
        // Unlike the truncated body below, the full body also carries the three exceed-limit
        // flags.
        val body = MessageBody(bodyPlain, bodyHtml, blockQuote, isBodyPlainExceedLimit, isBodyHtmlExceedLimit, isBlockQuoteExceedLimit)

        // get message truncated body and set
        val truncatedBodyHtml = cursor.getString(truncatedBodyHtmlCol)
        val truncatedBodyPlain = cursor.getString(truncatedBodyPlainCol)
        val truncatedBlockQuote = gson.fromJson(cursor.getString(truncatedBlockQuoteCol), List::class.java) as List<String>?
        val truncatedBody = MessageBody(truncatedBodyPlain, truncatedBodyHtml, truncatedBlockQuote)

        message.body = body
        message.truncatedBody = truncatedBody

        // The preview is read last and set whether or not the body columns were empty.
        message.bodyPreview = cursor.getString(bodyPreviewCol)
        return message
    }

    private fun convertCursorToIdentifyInfo(cursor: Cursor): MessageIdentifyInfo{
        val messageIdCol = cursor.getColumnIndex("server_id")
        val rfcMessageIdCol = cursor.getColumnIndex("rfc_message_id")
        val arrivalTimeCol = cursor.getColumnIndex("arrival_time")

        val messageId = cursor.getLong(messageIdCol)
        val rfcMessageId = cursor.getString(rfcMessageIdCol)
        val arrivalTime = cursor.getLong(arrivalTimeCol)
        return MessageIdentifyInfo(messageId, rfcMessageId, arrivalTime)
    }

    /**
     * For a row of type 0 only the sender is collected; for any other type the recipients are
     * collected.
     */
    private fun convertCursorToCommunicateAddressList(cursor: Cursor): List<String> {
        return if (cursor.getInt(cursor.getColumnIndex("type")) == 0) {
            val fromCol = cursor.getColumnIndex("from_addr")
            EmailAddress.toMailList(cursor.getString(fromCol), true)
        } else {
            val recipientsCol = cursor.getColumnIndex("recipients")
            val addressListAfterParse = EmailAddress.toMailList(cursor.getString(recipientsCol), true)
            if (addressListAfterParse.isEmpty()) {
                // no recipients parsed, so collect the to, cc and bcc lists instead
                val toCol = cursor.getColumnIndex("to_addr_list")
                val ccCol = cursor.getColumnIndex("cc_addr_list")
                val bccCol = cursor.getColumnIndex("bcc_addr_list")

                val addressListInTo = EmailAddress.toMailList(cursor.getString(toCol), true)
                val addressListInCc = EmailAddress.toMailList(cursor.getString(ccCol), true)
                val addressListInBcc = EmailAddress.toMailList(cursor.getString(bccCol), true)
                // The three lists are concatenated in to, cc, bcc order; duplicates are removed
                // later by the caller's distinct.
                addressListInTo + addressListInCc + addressListInBcc
            } else {
                addressListAfterParse
            }

        }
    }

    /**
     * Builds a lighter MessagePreview with no body, mail-merge fields or separate to, cc and bcc
     * lists; recipients come from one combined column.
     */
    private fun convertCursorToMessagePreview(cursor: Cursor): MessagePreview {
        val idCol = cursor.getColumnIndex("server_id")
        val rfcMessageIdCol = cursor.getColumnIndex("rfc_message_id")
        val threadIdCol = cursor.getColumnIndex("thread_id_for_usage")
        val mailboxIdCol = cursor.getColumnIndex("server_id_mailbox")
        val arrivalTimeCol = cursor.getColumnIndex("arrival_time")
        val lastModifiedTimeCol = cursor.getColumnIndex("last_modified")
        val isExpiredCol = cursor.getColumnIndex("is_expired")
        val typeCol = cursor.getColumnIndex("type")
        val composeTypeCol = cursor.getColumnIndex("compose_type")
        val referToCol = cursor.getColumnIndex("refer_to")
        val isReferToDraftCol = cursor.getColumnIndex("is_refer_to_draft")
        val isRepliedCol = cursor.getColumnIndex("is_replied")
        val isForwardedCol = cursor.getColumnIndex("is_forwarded")
        val starCol = cursor.getColumnIndex("star")
        val readCol = cursor.getColumnIndex("read")
        val hasAttachmentCol = cursor.getColumnIndex("has_attachment")
        val fromCol = cursor.getColumnIndex("from_addr")
        val recipientsCol = cursor.getColumnIndex("recipients")
        val subjectCol = cursor.getColumnIndex("subject")
        val bodyPreviewCol = cursor.getColumnIndex("body_preview")

        val id = cursor.getLong(idCol)
        val rfcMessageId = cursor.getString(rfcMessageIdCol)
        val threadId = cursor.getLong(threadIdCol)
        val mailboxId = cursor.getInt(mailboxIdCol)
        // The sender is passed as the raw column string, not parsed into an EmailAddress.
        val from = cursor.getString(fromCol)
        val recipientList = EmailAddress.toMailList(cursor.getString(recipientsCol), false)
        val subject = cursor.getString(subjectCol)
        val bodyPreview = cursor.getString(bodyPreviewCol)
        val arrivalTime = cursor.getLong(arrivalTimeCol)
        val lastModifiedTime = cursor.getLong(lastModifiedTimeCol)
        val isExpired = cursor.getInt(isExpiredCol) > 0
        val type = cursor.getInt(typeCol)
        val referTo = cursor.getLong(referToCol)
        val isReplied = cursor.getInt(isRepliedCol) > 0
        val isForwarded = cursor.getInt(isForwardedCol) > 0
        val isStar = cursor.getInt(starCol) > 0
        val isRead = cursor.getInt(readCol) > 0
        val hasAttachment = cursor.getInt(hasAttachmentCol) > 0

        return MessagePreview(id, rfcMessageId, threadId, mailboxId, from, recipientList, subject, bodyPreview,
                arrivalTime, lastModifiedTime, isExpired, type, referTo, isReplied, isForwarded,
                isStar, isRead, hasAttachment).also { preview ->
            preview.compositionType = CompositionType.fromDbName(cursor.getString(composeTypeCol))
            preview.setIsReferToDraft(cursor.getInt(isReferToDraftCol) > 0)
        }
    }

    /**
     * Builds the values for a full Message row. isNew adds server_id_thread, so updates never move
     * a message to another thread.
     */
    private fun convertMessageToContentValues(message: Message, isNew: Boolean): ContentValues {
        val gson = Gson()
        val contentValues = ContentValues()
        if (isNew) {
            contentValues.put("server_id_thread", message.threadId)
        }

        contentValues.put("server_id", message.id)
        contentValues.put("rfc_message_id", message.rfcMessageId)
        contentValues.put("server_id_mailbox", message.mailboxId)
        contentValues.put("arrival_time", message.arrivalTime)
        contentValues.put("last_modified", message.lastModifiedTime)
        contentValues.put("is_expired", message.isExpired)
        contentValues.put("mail_merge_id", message.mailMergeId)
        // Gson writes the mail-merge header list as JSON, which convertCursorToMessage parses back
        // with fromJson.
        contentValues.put("mail_merge_headers", gson.toJson(message.mailMergeHeaderList))
        contentValues.put("mail_merge_idx_email", message.mailMergeIdxEmail)
        contentValues.put("type", message.type)
        contentValues.put("refer_to", message.referTo)
        contentValues.put("is_refer_to_draft", message.isReferToDraft)
        contentValues.put("is_replied", message.isReplied)
        contentValues.put("is_forwarded", message.isForwarded)
        contentValues.put("read", message.isRead)
        contentValues.put("star", message.isStarred)
        contentValues.put("has_attachment", message.isWithAttachment)
        contentValues.put("local_attachment_folder_name", message.localAttachmentFolderName)
        contentValues.put("from_addr", message.from.allDescription)
        contentValues.put("to_addr_list", TextUtils.join(SEPARATOR_ADDR_LIST, message.toTextList))
        contentValues.put("bcc_addr_list", TextUtils.join(SEPARATOR_ADDR_LIST, message.bccTextList))
        contentValues.put("cc_addr_list", TextUtils.join(SEPARATOR_ADDR_LIST, message.ccTextList))
        contentValues.put("rfc_reply_to_addr_list", TextUtils.join(SEPARATOR_ADDR_LIST, message.rfcReplyToTextList))
        contentValues.put("subject", message.subject)
        // input body html, block quote and plain
        val body = message.body
        // Body columns are written only when the body has data, so an update with an empty body
        // keeps the stored body.
        if (body.isWithData) {
            contentValues.put("body_html", body.html)
            contentValues.put("block_quote", gson.toJson(body.blockQuoteList))
            contentValues.put("body_plain", body.plain)
        }

        // input truncated body html, block quote and plain
        val truncatedBody = message.truncatedBody
        if (truncatedBody.isWithData) {
            contentValues.put("truncated_body_html", truncatedBody.html)
            contentValues.put("truncated_block_quote", gson.toJson(truncatedBody.blockQuoteList))
            contentValues.put("truncated_body_plain", truncatedBody.plain)
        }

        // The preview column is written only when there is a preview. The same condition lets a
        // non-draft message pass insertMessage.
        if (message.isWithBodyPreview) {
            contentValues.put("body_preview", message.bodyPreview)
        }

        // compose_type is written for drafts only, so a non-draft update keeps any stored value.
        if (message.isDraft) {
            contentValues.put("compose_type", DraftType.toDBName(message.draftType))
        }
        return contentValues
    }

    /**
     * Builds the values for a preview row. It writes the combined recipients column rather than
     * the to, cc and bcc lists, and uses threadIdForDb for the thread column.
     */
    private fun convertMessagePreviewToContentValues(messagePreview: MessagePreview, isNew: Boolean): ContentValues {
        val contentValues = ContentValues()
        if (isNew) {
            contentValues.put("server_id_thread", messagePreview.threadIdForDb)
        }
        contentValues.put("server_id", messagePreview.id)
        contentValues.put("rfc_message_id", messagePreview.rfcMessageId)
        contentValues.put("server_id_mailbox", messagePreview.mailboxId)
        contentValues.put("arrival_time", messagePreview.arrivalTime)
        contentValues.put("last_modified", messagePreview.lastModifiedTime)
        contentValues.put("is_expired", messagePreview.isExpired)
        contentValues.put("type", messagePreview.type)
        contentValues.put("refer_to", messagePreview.referTo)
        contentValues.put("is_refer_to_draft", messagePreview.isReferToDraft)
        contentValues.put("is_replied", messagePreview.isReplied)
        contentValues.put("is_forwarded", messagePreview.isForwarded)
        contentValues.put("read", messagePreview.isRead)
        contentValues.put("star", messagePreview.isStarred)
        contentValues.put("has_attachment", messagePreview.isWithAttachment)
        contentValues.put("from_addr", messagePreview.from.allDescription)
        contentValues.put("recipients", TextUtils.join(SEPARATOR_ADDR_LIST, messagePreview.recipientTextList))
        contentValues.put("subject", messagePreview.subject)
        contentValues.put("body_preview", messagePreview.bodyPreview)
        return contentValues
    }

    /**
     * One delete operation for each id, aimed at that message's own URI.
     */
    private fun convertToOperationForDeleteMessages(messageIdList: Collection<Long>): List<ContentProviderOperation> {
        return messageIdList.map {
            ContentProviderOperation.newDelete(MessageColumns.getContentUri(it)).build()
        }
    }

    /**
     * Inserts with isNew set, so each new row gets its thread column.
     */
    private fun convertToOperationForInsertMessagePreviews(toBeInsertedMessagePreviews: Collection<MessagePreview>): List<ContentProviderOperation> {
        return toBeInsertedMessagePreviews.map {
            ContentProviderOperation.newInsert(MessageColumns.CONTENT_URI)
                    .withValues(convertMessagePreviewToContentValues(it, true)).build()
        }
    }

    /**
     * Updates without the thread column, each aimed at the row's own URI.
     */
    private fun convertToOperationForUpdateMessages(toBeUpdatedMessagePreviews: Collection<MessagePreview>): List<ContentProviderOperation> {
        return toBeUpdatedMessagePreviews.map {
            ContentProviderOperation.newUpdate(MessageColumns.getContentUri(it.id))
                    .withValues(convertMessagePreviewToContentValues(it, false)).build()
        }
    }

    /**
     * Picks the preview to show for one RFC id group. It prefers copies in the focused mailbox, or
     * else copies the display mode accepts, and among those one whose sent state matches a sent
     * view.
     */
    private fun mergeMessagePreviewsWithSameRfcIdToOne(messagePreviewList: List<MessagePreview>, displayInfo: DisplayInfo): MessagePreview? {
        val displayMode = displayInfo.displayMode

        return mergeMessagesWithSameRfcIdToOne(messagePreviewList, object : SameRfcMessageFilter<MessagePreview>{
            override fun getTargetMessage(messageList: List<MessagePreview>): MessagePreview? {
                // An empty match here falls through to the display-mode filter, so a copy in
                // another mailbox can still be shown.
                var targetMessageList = messageList.filter { it.mailboxId == displayInfo.focusOnMailboxId  }
                if (targetMessageList.isEmpty()){
                    targetMessageList = messageList.filter { displayMode.isMessageValidToShow(it)  }
                }
                // If no candidate matches the sent state, the first candidate is used. If there is
                // no candidate at all this returns null, and the caller then uses
                // getAnyMessageValidToShow.
                return targetMessageList.firstOrNull { it.isSent == displayMode.isForSent() }?: targetMessageList.firstOrNull()
            }

            override fun getAnyMessageValidToShow(messageList: List<MessagePreview>): MessagePreview {
                // Falls back to the first element when no copy is valid to show; callers pass at
                // least two elements.
                return messageList.firstOrNull { displayMode.isMessageValidToShow(it) } ?: messageList[0]
            }
        })
    }

    /**
     * Keeps the copy whose id equals targetMessageId, or the first row when no copy has that id.
     */
    private fun <T : MessageBase> mergeMessagesWithSameRfcIdToOne(list: List<T>, targetMessageId: Long): T? {
        return mergeMessagesWithSameRfcIdToOne(list, object : SameRfcMessageFilter<T>{
            override fun getTargetMessage(messageList: List<T>): T? {
                return messageList.firstOrNull { it.id == targetMessageId }
            }

            override fun getAnyMessageValidToShow(messageList: List<T>): T {
                return messageList[0]
            }
        })
    }

    /**
     * Merges copies that share an RFC id: an empty list gives null, and a single element is
     * returned untouched, without relatives.
     */
    private fun <T : MessageBase> mergeMessagesWithSameRfcIdToOne(list: List<T>, messageFilter: SameRfcMessageFilter<T>): T? {

        return when {
            list.size == 1 -> list[0]
            // The chosen element is changed in place. For example, with stars [F,T,F] and read
            // flags [T,T,F] it becomes starred and unread.
            list.size > 1 -> (messageFilter.getTargetMessage(list)?: messageFilter.getAnyMessageValidToShow(list)).apply merged@{
                isStarred = list.any { it.isStarred }
                isRead = list.all { it.isRead }
                // The relatives are the group minus the chosen element. remove drops only the
                // first element equal to it.
                setRelativeMessageList(ArrayList(list).apply { remove(this@merged) })
            }
            else -> null
        }
    }

    /**
     * Lets callers choose how the shown copy is picked: getTargetMessage may return null, and
     * getAnyMessageValidToShow must return an element of a non-empty list.
     */
    private interface SameRfcMessageFilter<T : MessageBase> {
        fun getTargetMessage(messageList: List<T>): T?
        fun getAnyMessageValidToShow(messageList: List<T>): T
    }
}
