/*
 * Reads and writes mail message rows through a content provider and turns them into Message,
 * MessagePreview, MessageStatus and address objects. Queries go through CommonDbUtil with a cursor
 * mapper from the convertCursorTo family, and writes build ContentValues with
 * convertMessageToContentValues or convertMessagePreviewToContentValues. Those values go to the
 * content resolver either one at a time or as batched ContentProviderOperations. When conversation
 * mode is on, rows that share an rfc message id are collapsed into one display object by the
 * generic merge. That merge picks a representative through a SameRfcMessageFilter and folds the
 * star and read flags across the group. Message inserts and full updates keep the thread,
 * thread-map and attachment data in step by calling ThreadUtils before the write and
 * MessageThreadMapUtils and AttachmentUtils with it.
 */
package com.zalvono.dsmail.providers.util

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import com.google.gson.Gson
import com.zalvono.dsmail.model.data.CompositionType
import com.zalvono.dsmail.model.data.DraftType
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.DisplayInfo
import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.message.MessageBody
import com.zalvono.dsmail.model.data.message.MessageIdentifyInfo
import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.model.data.message.MessageStatus
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.providers.LocalDraftColumns
import com.zalvono.dsmail.providers.MessageColumns
import com.zalvono.dsmail.util.ConversationModeUtil
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.Utilities

/**
 * A stateless holder of message helpers: every function receives the Context it needs to reach the
 * content resolver, so no set-up or call order is required between them.
 */
object MessageUtils {
    private const val LOG_TAG = "MessageUtils"
    /**
     * Joins address text lists into the to, cc, bcc, reply-to and recipients columns; the reading
     * side splits them again with EmailAddress.toMailList.
     */
    private const val SEPARATOR_ADDR_LIST = ", "

    const val MESSAGE_ID_NONE = 0L

    const val MAIL_MERGE_ID_NONE = 0

    /**
     * Makes the stored rows of one thread match messageThread. Rows missing from it are deleted,
     * new ones are inserted and the rest are updated in one batch, and then the thread map is
     * replaced. allExistedMessages is the set of identifiers already stored, in the shape
     * queryMessageIdentifiers returns, and it alone decides insert versus update.
     */
    fun replaceAllMessageInThread(
        context: Context,
        messageThread: MessageThread,
        allExistedMessages: Collection<MessageIdentifyInfo>
    ) {
        val threadId = messageThread.id
        val newAllMessages = messageThread.allMessageAndDraftList
        // Identity for the insert check is the triple of id, rfc id and arrival time, compared
        // through MessageIdentifyInfo equality. A message whose arrival time differs from the
        // stored triple therefore takes the insert path, not the update path.
        val newAllMessageIdentifyInfo = newAllMessages.map {
            MessageIdentifyInfo(
                it.id,
                it.rfcMessageId,
                it.arrivalTime
            )
        }
        val oldMessageIdListInThread = queryMessageIdsInThread(context, threadId)
        val newMessageIdListInThread = newAllMessageIdentifyInfo.map { it.messageId }
        val oldDraftIdListInThread = queryDraftIdsInThread(context, threadId)
        val newDraftIdListInThread = newAllMessages.filter { it.isDraft }.map { it.id }

        // Example: the new thread holds ids 5, 6 and 7, and allExistedMessages already has the
        // identifiers of 5 and 6. Then 7 is inserted, and 5 and 6 form the remaining list that is
        // updated.
        val newInsertedMessageIdList =
            newAllMessageIdentifyInfo.subtract(allExistedMessages).map { it.messageId }
        val oldRemainedMessageIdList =
            newMessageIdListInThread.subtract(newInsertedMessageIdList.toSet()).toSet()
        // Deleted are ids stored under the thread that are gone from the new list, plus stored
        // drafts, minus drafts still in the new list. Only positive ids survive the filter, so
        // zero or negative ids are never deleted here. Example: stored 5, 6, 8 and draft 9, new
        // list 5, 6, 7 with no drafts, gives deletes 8 and 9.
        val toBeDeletedMessageIdList =
            oldMessageIdListInThread
                .subtract(newMessageIdListInThread.toSet())
                .union(oldDraftIdListInThread)
                .subtract(newDraftIdListInThread.toSet())
                .filter { it > 0 }

        // Filtering newAllMessages, rather than the id lists, keeps the thread's own order for the
        // insert and update operations.
        val toBeInsertedMessagePreviews =
            newAllMessages.filter { newInsertedMessageIdList.contains(it.id) }
        val toBeUpdatedMessagePreviews =
            newAllMessages.filter { oldRemainedMessageIdList.contains(it.id) }

        // Order within the batch is deletes first, then inserts, then updates;
        // CommonDbUtil.applyOperations receives them as a single list.
        val operations = ArrayList<ContentProviderOperation>()
        operations.addAll(convertToOperationForDeleteMessages(toBeDeletedMessageIdList))
        operations.addAll(convertToOperationForInsertMessagePreviews(toBeInsertedMessagePreviews))
        operations.addAll(convertToOperationForUpdateMessages(toBeUpdatedMessagePreviews))
        CommonDbUtil.applyOperations(context, operations)

        // Runs only after the message batch has been applied, with the same messageThread that
        // produced it.
        MessageThreadMapUtils.replaceAllMessageInThread(context, messageThread)
    }

    /**
     * One delete per id, each addressed by that id's row URI rather than a selection; an empty
     * collection yields no operations.
     */
    private fun convertToOperationForDeleteMessages(
        messageIdList: Collection<Long>
    ): Collection<ContentProviderOperation> =
        messageIdList.map {
            ContentProviderOperation
                .newDelete(MessageColumns.getContentUri(it))
                .build()
        }

    /**
     * Insert values include server_id_thread, which the update path leaves out.
     */
    private fun convertToOperationForInsertMessagePreviews(
        toBeInsertedMessagePreviews: Collection<MessagePreview>
    ): Collection<ContentProviderOperation> =
        toBeInsertedMessagePreviews.map {
            ContentProviderOperation
                .newInsert(MessageColumns.CONTENT_URI)
                .withValues(convertMessagePreviewToContentValues(it, true))
                .build()
        }

    /**
     * Each update addresses its row by id URI and writes every preview column except
     * server_id_thread, so an existing row keeps its thread link.
     */
    private fun convertToOperationForUpdateMessages(
        toBeUpdatedMessagePreviews: Collection<MessagePreview>
    ): Collection<ContentProviderOperation> =
        toBeUpdatedMessagePreviews.map {
            ContentProviderOperation
                .newUpdate(MessageColumns.getContentUri(it.id))
                .withValues(convertMessagePreviewToContentValues(it, false))
                .build()
        }

    /**
     * Reads server_id and server_id_thread from the row CommonDbUtil.queryData maps from the
     * local-draft URI, and returns them as a pair of server id and thread id.
     */
    fun queryUniqueLocalDraftMessageId(context: Context): Pair<Long, Long> {
        val uri = LocalDraftColumns.getContentUri()
        val draftIds = CommonDbUtil.queryData(context, uri) { cursor ->
            val serverIdIdx = cursor.getColumnIndex("server_id")
            val threadIdIdx = cursor.getColumnIndex("server_id_thread")
            Pair(cursor.getLong(serverIdIdx), cursor.getLong(threadIdIdx))
        }
        // Falls back to a fixed pair of ids when nothing is stored yet
        return draftIds ?: Pair(-10001L, -10001L)
    }

    /**
     * Returns one full message together with its attachment list. In conversation mode, the rows
     * sharing its rfc id are merged into one, with the requested id preferred as the
     * representative. Otherwise, only the single row for that id is read.
     */
    @JvmStatic
    fun queryMessage(context: Context, messageId: Long): Message? {
        val message = if (ConversationModeUtil.isCurrentUseConversationMode) {
            queryMessageMergedWithSameRfc(context, messageId)
        } else {
            queryMessageWithoutMerge(context, messageId)
        }
        // When message is null, the safe-call assignment is skipped together with its right side,
        // so the !! is only evaluated on a non-null message.
        message?.attachmentList = AttachmentUtils.queryAttachmentList(context, message!!.id)
        return message
    }

    /**
     * The URI selects every row sharing the rfc id of messageId; each becomes a full Message
     * before the merge picks the one to return.
     */
    private fun queryMessageMergedWithSameRfc(context: Context, messageId: Long): Message? {
        val uriForMessagesWithSameRfc =
            MessageColumns.getContentUriWithSameRfcMessageByMessageId(messageId)
        val messagesWithSameRfc = CommonDbUtil.queryDataList(
            context,
            uriForMessagesWithSameRfc
        ) { convertCursorToMessage(it) }
        return mergeMessagesWithSameRfcIdToOne(messagesWithSameRfc, messageId)
    }

    private fun queryMessageWithoutMerge(context: Context, messageId: Long): Message? {
        val uri = MessageColumns.getContentUri(messageId)
        return CommonDbUtil.queryData(context, uri) { convertCursorToMessage(it) }
    }

    /**
     * Loads the thread's previews and, in conversation mode, collapses same-rfc copies according
     * to displayInfo; without conversation mode the list comes back unchanged.
     */
    fun queryMergedMessagePreviewsInThread(
        context: Context,
        threadId: Long,
        displayInfo: DisplayInfo
    ): Collection<MessagePreview> {
        val messagePreviewList = queryMessagePreviewsInThread(context, threadId)
        return mergeMessagePreviewByRfcId(messagePreviewList, displayInfo)
    }

    /**
     * Reads only id, rfc id and arrival time of every stored message, the shape
     * replaceAllMessageInThread compares new messages against.
     */
    fun queryMessageIdentifiers(context: Context): Collection<MessageIdentifyInfo> =
        CommonDbUtil.queryDataList(
            context,
            MessageColumns.CONTENT_URI,
            arrayOf(
                "server_id",
                "rfc_message_id",
                "arrival_time"
            ),
            null,
            null,
            null,
            MessageUtils::convertCursorToIdentifyInfo
        )

    /**
     * Ids of all rows under the thread URI, drafts included, since no selection is applied.
     */
    private fun queryMessageIdsInThread(
        context: Context,
        threadId: Long
    ): Collection<Long> {
        val uri = MessageColumns.getContentUriForMessagesInThread(threadId)
        return CommonDbUtil.queryDataList(
            context,
            uri,
            arrayOf("server_id"),
            null,
            null,
            null
        ) { it.getLong(it.getColumnIndex("server_id")) }
    }

    /**
     * Uses the same thread URI as queryMessageIdsInThread, but the mapper yields an id only for
     * draft rows and null for every other type.
     */
    private fun queryDraftIdsInThread(
        context: Context,
        threadId: Long
    ): Collection<Long> {
        val uri = MessageColumns.getContentUriForMessagesInThread(threadId)
        return CommonDbUtil.queryDataList(
            context,
            uri,
            arrayOf("server_id", "type"),
            null,
            null,
            null
        ) {
            val messageType = it.getInt(it.getColumnIndex("type"))
            // type 1 marks a draft
            if (messageType == 1) {
                it.getLong(it.getColumnIndex("server_id"))
            } else {
                null
            }
        }
    }

    /**
     * The projection matches the columns convertCursorToMessagePreview reads. A column dropped
     * here would make its getColumnIndex return -1 in the mapper.
     */
    private fun queryMessagePreviewsInThread(
        context: Context,
        threadId: Long
    ): List<MessagePreview> {
        val uri = MessageColumns.getContentUriForMessagesInThread(threadId)
        return CommonDbUtil.queryDataList(
            context,
            uri,
            arrayOf(
                "server_id",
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
                "body_preview"
            ),
            null,
            null,
            null,
            MessageUtils::convertCursorToMessagePreview
        )
    }

    /**
     * Collects the counterpart addresses of recent messages. For type 0 rows this is the sender;
     * for all other rows it is the recipients.
     */
    @JvmStatic
    fun queryRecentlyAddressList(context: Context): List<String> {
        // Messages of the last 30 days, outside mailboxes -5 and -6
        val addressList = CommonDbUtil.queryDataList(
            context,
            MessageColumns.CONTENT_URI,
            arrayOf(
                "type",
                "from_addr",
                "recipients",
                "to_addr_list",
                "cc_addr_list",
                "bcc_addr_list"
            ),
            "server_id_mailbox != -5 AND server_id_mailbox != -6 AND arrival_time > " +
                (System.currentTimeMillis() - 2592000000L) / 1000,
            null,
            "arrival_time DESC",
            MessageUtils::convertCursorToCommunicateAddressList
        )
        // The cutoff is milliseconds divided by 1000, so arrival_time is compared in seconds, the
        // unit cancelScheduleSend writes. Rows come newest first and distinct keeps the first
        // occurrence, so each address sits at its most recent position. For example,
        // [[a],[b,a],[c]] flattens to a, b, a, c and becomes a, b, c.
        return addressList.flatten().distinct()
    }

    /**
     * Selects the arrival times of unexpired type 3 rows in ascending order and returns the first,
     * which is the smallest, or null when no row matches.
     */
    fun queryLatestScheduleArrivalTime(context: Context): Long? {
        val arrivalTimeList = CommonDbUtil.queryDataList(
            context,
            MessageColumns.CONTENT_URI,
            arrayOf("arrival_time"),
            "type = 3 AND is_expired = 0",
            null,
            "arrival_time ASC"
        ) { it.getLong(it.getColumnIndex("arrival_time")) }

        return if (arrivalTimeList.isEmpty()) null else arrivalTimeList.first()
    }

    /**
     * Returns the folder name stored for the message. It is nullable because no row may be found
     * and because getString returns null for a NULL column.
     */
    fun queryMessageLocalAttachmentFolderName(context: Context, messageId: Long): String? {
        val uri = MessageColumns.getContentUri(messageId)
        return CommonDbUtil.queryData(
            context,
            uri,
            arrayOf("local_attachment_folder_name")
        ) { cursor -> cursor.getString(cursor.getColumnIndex("local_attachment_folder_name")) }
    }

    /**
     * Reads is_editable from the editable URI, where any positive value means editable; a missing
     * row falls back to false.
     */
    @JvmStatic
    fun queryEditable(context: Context, messageId: Long): Boolean {
        val uri = MessageColumns.getContentUriForEditable(messageId)
        return CommonDbUtil.queryData(context, uri) {
            it.getInt(it.getColumnIndex("is_editable")) > 0
        } ?: false
    }

    /**
     * Draws random integers until one names no existing message's attachment folder. The name is
     * only checked here, not stored, so it stays free only until some row is written with it.
     */
    fun getUsableLocalAttachmentFolderName(context: Context): String {
        var usableName: String
        val projection = arrayOf("server_id")
        do {
            usableName = "" + Utilities.getRandomInt()
        } while (CommonDbUtil.checkExist(
                context,
                MessageColumns.getContentUriByLocalAttachmentFolderName(usableName),
                projection
            )
        )
        return usableName
    }

    /**
     * True only when the focused mailbox is a share mailbox and none of the message's grouped
     * copies, from allMessageList, lives in that mailbox. A non-share mailbox always gives false.
     */
    fun isToShowNoneShareIcon(
        context: Context,
        messageBase: MessageBase,
        dataSourceInfo: DataSourceInfo
    ): Boolean {
        val mailboxId = dataSourceInfo.focusOnMailbox
        val isShareMailbox = MailboxUtils.isShareMailbox(context, mailboxId)
        return isShareMailbox && messageBase.allMessageList.none { it.mailboxId == mailboxId }
    }

    /**
     * Groups previews by rfc id in first-seen order and lets
     * mergeMessagePreviewsWithSameRfcIdToOne pick one preview per group. It then keeps only the
     * chosen previews, in their original list order. Example: [A(x), B(y), C(x)] groups to x:[A,C]
     * and y:[B]; if C is chosen for x, the result is [B, C].
     */
    fun mergeMessagePreviewByRfcId(
        messageList: Collection<MessagePreview>,
        displayInfo: DisplayInfo
    ): Collection<MessagePreview> {
        if (!ConversationModeUtil.isCurrentUseConversationMode) {
            return messageList
        }
        val messagesWithSameRfcMap = LinkedHashMap<String, MutableList<MessagePreview>>()
        for (messagePreview in messageList) {
            val rfcMessageId = messagePreview.rfcMessageId
            val listWithSameRfc =
                messagesWithSameRfcMap.getOrPut(rfcMessageId) { ArrayList() }
            listWithSameRfc.add(messagePreview)
        }
        // The chosen previews are also changed in place by the merge (star, read and related
        // list), and the final filter matches each one against its group's choice with ==.
        val messagePreviewMap = LinkedHashMap<String, MessagePreview?>()
        for ((key, value) in messagesWithSameRfcMap) {
            val message = mergeMessagePreviewsWithSameRfcIdToOne(value, displayInfo)
            messagePreviewMap[key] = message
        }
        return messageList.filter { (it == messagePreviewMap[it.rfcMessageId]) }
    }

    /**
     * True when the stored status has either the full or the truncated body flag. A missing status
     * row yields a fresh MessageStatus, so the answer then rests on that object's defaults.
     */
    @JvmStatic
    fun checkWithFullOrTruncated(context: Context, messageId: Long): Boolean {
        val messageStatus = loadMessageStatus(context, messageId)
        return messageStatus.isWithTruncated || messageStatus.isWithFull
    }

    /**
     * Status of every message under the thread, keyed by server_id.
     */
    fun loadMessageStatusByThread(
        context: Context,
        threadId: Long
    ): Map<Long, MessageStatus> {
        val uriForMessageStatus =
            MessageColumns.getContentUriForMessagesStatusByThread(threadId)
        return internalLoadMessageStatus(context, uriForMessageStatus)
    }

    /**
     * Looks this id up in the map loaded from the single-message URI. When it is absent, the
     * function logs an error and returns a new MessageStatus instead of null.
     */
    fun loadMessageStatus(context: Context, messageId: Long): MessageStatus {
        val uriForMessageStatus =
            MessageColumns.getContentUriForSingleMessageStatus(messageId)
        val statusInMap = internalLoadMessageStatus(context, uriForMessageStatus)[messageId]
        var status = statusInMap
        if (status == null) {
            status = MessageStatus()
            LogUtil.e(
                LOG_TAG,
                "loadMessageStatus: status for message id not found"
            )
        }
        return status
    }

    /**
     * A shared mapper for both status URIs: keys come from server_id, and every flag is an integer
     * column read as true when it is above zero.
     */
    private fun internalLoadMessageStatus(
        context: Context,
        uri: Uri
    ): Map<Long, MessageStatus> {
        val projection = arrayOf(
            "server_id",
            "is_draft",
            "is_downloaded",
            "with_full",
            "with_truncated",
            "rfc_reply_to_addr_list"
        )
        return CommonDbUtil.queryDataListToMap(
            context,
            uri,
            projection,
            { cursor -> cursor.getLong(cursor.getColumnIndex("server_id")) },
            { cursor ->
                val messageStatus = MessageStatus()
                val columnIndexForIsDraft = cursor.getColumnIndex("is_draft")
                val columnIndexForIsDownloaded =
                    cursor.getColumnIndex("is_downloaded")
                val columnIndexForWithFull = cursor.getColumnIndex("with_full")
                val columnIndexForWithTruncated =
                    cursor.getColumnIndex("with_truncated")
                val columnIndexForRfcReplyToAddrList =
                    cursor.getColumnIndex("rfc_reply_to_addr_list")
                val isDraft = cursor.getInt(columnIndexForIsDraft) > 0
                val isDownloaded = cursor.getInt(columnIndexForIsDownloaded) > 0
                val isWithFull = cursor.getInt(columnIndexForWithFull) > 0
                val isWithTruncated = cursor.getInt(columnIndexForWithTruncated) > 0
                val isRfcReplyToLoaded = cursor.getInt(columnIndexForRfcReplyToAddrList) > 0
                messageStatus.setIsDraft(isDraft)
                messageStatus.setIsDownloaded(isDownloaded)
                messageStatus.setIsWithFull(isWithFull)
                messageStatus.setIsWithTruncated(isWithTruncated)
                messageStatus.setIsRfcReplyToLoaded(isRfcReplyToLoaded)
                messageStatus
            }
        )
    }

    /**
     * Ensures the thread exists for the draft's thread id and modification time, then inserts the
     * draft with server_id_thread included.
     */
    fun insertLocalDraft(context: Context, message: ComposingMessage) {
        ThreadUtils.assumeThreadExist(context, message.threadId, message.lastModifiedTime)
        insertMessage(context, message, convertMessageToContentValues(message, true))
    }

    /**
     * Writes message as an upsert. If queryMessage finds nothing, the message goes through
     * insertMessage, which also adds the thread map and attachments, and the logged count is 0.
     * Otherwise, the row is updated without server_id_thread and its attachments are replaced.
     */
    @JvmStatic
    fun updateMessage(context: Context, message: Message) {
        ThreadUtils.assumeThreadExist(context, message.threadId, message.lastModifiedTime)
        val uri = MessageColumns.getContentUri(message.id)
        val updatedCount: Int
        // In conversation mode this lookup also merges same-rfc rows and loads attachments, but
        // only null versus non-null decides the branch.
        val existedMessage = queryMessage(context, message.id)
        if (existedMessage == null) {
            insertMessage(context, message, convertMessageToContentValues(message, true))
            updatedCount = 0
        } else {
            updatedCount = context.contentResolver.update(
                uri,
                convertMessageToContentValues(message, false),
                null,
                null
            )
            AttachmentUtils.replaceMessageAttachments(context, message)
        }
        Log.i(
            LOG_TAG,
            "updateMessage: $updatedCount row(s) are updated"
        )
    }

    /**
     * The row insert comes first, then the thread-map entry, then the attachments; the URI
     * returned by insert is not used.
     */
    private fun insertMessage(
        context: Context,
        message: Message,
        contentValues: ContentValues
    ) {
        val uri = MessageColumns.CONTENT_URI
        context.contentResolver.insert(uri, contentValues)

        MessageThreadMapUtils.insert(context, message)
        AttachmentUtils.insertMessageAttachments(context, message)
    }

    /**
     * A single-column update by row URI; the logged count is 0 when no row has this id. The read
     * and mailbox updates below follow the same pattern.
     */
    fun updateMessageStar(context: Context, messageId: Long, star: Boolean) {
        val resolver = context.contentResolver
        val uri = MessageColumns.getContentUri(messageId)
        val values = ContentValues()
        values.put("star", star)
        val updatedCount = resolver.update(uri, values, null, null)
        Log.i(
            LOG_TAG,
            "updateMessageStar: $updatedCount row(s) are updated"
        )
    }

    fun updateMessageRead(context: Context, messageId: Long, read: Boolean) {
        val resolver = context.contentResolver
        val uri = MessageColumns.getContentUri(messageId)
        val values = ContentValues()
        values.put("read", read)
        val updatedCount = resolver.update(uri, values, null, null)
        Log.i(
            LOG_TAG,
            "updateMessageRead: $updatedCount row(s) are updated"
        )
    }

    fun updateMessageMailbox(
        context: Context,
        messageId: Long,
        mailboxId: Int
    ) {
        val resolver = context.contentResolver
        val uri = MessageColumns.getContentUri(messageId)
        val values = ContentValues()
        values.put("server_id_mailbox", mailboxId)
        val updatedCount = resolver.update(uri, values, null, null)
        Log.i(
            LOG_TAG,
            "updateMessageMailbox: $updatedCount row(s) are updated"
        )
    }

    /**
     * arrival_time becomes the current time in seconds, the same unit queryRecentlyAddressList
     * compares against.
     */
    fun cancelScheduleSend(context: Context, messageId: Long) {
        val resolver = context.contentResolver
        val uri = MessageColumns.getContentUri(messageId)
        val values = ContentValues()
        // Moves the message back to mailbox -3 as a draft (type 1)
        values.put("server_id_mailbox", -3)
        values.put("type", 1)
        values.put(
            "arrival_time",
            System.currentTimeMillis() / 1000L
        )
        val updatedCount = resolver.update(uri, values, null, null)
        Log.i(
            LOG_TAG,
            "cancelScheduleSend: $updatedCount row(s) are updated"
        )
    }

    /**
     * Deletes each id as its own operation in one batch; an empty collection produces an empty
     * batch.
     */
    fun deleteMessage(context: Context, messageIdList: Collection<Long>) {
        val operations = convertToOperationForDeleteMessages(messageIdList)
        CommonDbUtil.applyOperations(context, ArrayList(operations))
    }

    /**
     * Maps a full message row, including bodies, addresses and mail-merge data. getColumnIndex
     * returns -1 for an absent column, so the cursor must carry every column read here.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun convertCursorToMessage(cursor: Cursor): Message {
        val serverIdIdx = cursor.getColumnIndex("server_id")
        val rfcMessageIdIdx = cursor.getColumnIndex("rfc_message_id")
        val threadIdForUsageIdx = cursor.getColumnIndex("thread_id_for_usage")
        val serverIdOfMailboxIdx = cursor.getColumnIndex("server_id_mailbox")
        val arrivalTimeIdx = cursor.getColumnIndex("arrival_time")
        val lastModifiedIdx = cursor.getColumnIndex("last_modified")
        val isExpiredIdx = cursor.getColumnIndex("is_expired")
        val mailMergeIdIdx = cursor.getColumnIndex("mail_merge_id")
        val mailMergeHeadersIdx = cursor.getColumnIndex("mail_merge_headers")
        val mailMergeIdxEmailIdx = cursor.getColumnIndex("mail_merge_idx_email")
        val messageTypeIdx = cursor.getColumnIndex("type")
        val composeTypeIdx = cursor.getColumnIndex("compose_type")
        val referToIdx = cursor.getColumnIndex("refer_to")
        val isReferToDraftIdx = cursor.getColumnIndex("is_refer_to_draft")
        val isRepliedIdx = cursor.getColumnIndex("is_replied")
        val isForwardedIdx = cursor.getColumnIndex("is_forwarded")
        val isStarredIdx = cursor.getColumnIndex("star")
        val isReadIdx = cursor.getColumnIndex("read")
        val fromIdx = cursor.getColumnIndex("from_addr")
        val toIdx = cursor.getColumnIndex("to_addr_list")
        val ccIdx = cursor.getColumnIndex("cc_addr_list")
        val bccIdx = cursor.getColumnIndex("bcc_addr_list")
        val rfcReplyToAddrListIdx = cursor.getColumnIndex("rfc_reply_to_addr_list")
        val subjectIdx = cursor.getColumnIndex("subject")
        val bodyHtmlIdx = cursor.getColumnIndex("body_html")
        val blockQuoteIdx = cursor.getColumnIndex("block_quote")
        val bodyPlainIdx = cursor.getColumnIndex("body_plain")
        val bodyHtmlTruncatedIdx = cursor.getColumnIndex("truncated_body_html")
        val blockQuoteTruncatedIdx = cursor.getColumnIndex("truncated_block_quote")
        val bodyPlainTruncatedIdx = cursor.getColumnIndex("truncated_body_plain")
        val bodyPreviewIdx = cursor.getColumnIndex("body_preview")
        val isBodyPlainExceedLimitIdx = cursor.getColumnIndex("is_body_plain_exceed_limit")
        val isBodyHtmlExceedLimitIdx = cursor.getColumnIndex("is_body_html_exceed_limit")
        val isBlockQuoteExceedLimitIdx =
            cursor.getColumnIndex("is_block_quote_exceed_limit")

        val id = cursor.getLong(serverIdIdx)
        val rfcMessageId = cursor.getString(rfcMessageIdIdx)
        val threadIdForUsage = cursor.getLong(threadIdForUsageIdx)
        val mailboxId = cursor.getInt(serverIdOfMailboxIdx)
        val message = Message(id, rfcMessageId, mailboxId, threadIdForUsage)
        // Gson is given List::class.java with no element type, so parsed elements come back as
        // Gson's generic values (maps, strings, numbers). A null JSON string yields null, and the
        // cast only relabels the list.
        val gson = Gson()
        message.arrivalTime = cursor.getLong(arrivalTimeIdx)
        message.lastModifiedTime = cursor.getLong(lastModifiedIdx)
        message.isExpired = cursor.getInt(isExpiredIdx) > 0
        message.mailMergeId = cursor.getInt(mailMergeIdIdx)
        message.mailMergeHeaderList = gson.fromJson(
            cursor.getString(mailMergeHeadersIdx),
            List::class.java
        ) as List<Nothing>?
        message.mailMergeIdxEmail = cursor.getInt(mailMergeIdxEmailIdx)
        message.type = cursor.getInt(messageTypeIdx)
        // compose_type feeds both draftType and compositionType, each through its own DB-name
        // parser.
        message.draftType = DraftType.fromDBName(cursor.getString(composeTypeIdx))
        message.compositionType = CompositionType.fromDbName(cursor.getString(composeTypeIdx))
        message.referTo = cursor.getLong(referToIdx)
        message.setIsReferToDraft(cursor.getInt(isReferToDraftIdx) > 0)
        message.isReplied = cursor.getInt(isRepliedIdx) > 0
        message.isForwarded = cursor.getInt(isForwardedIdx) > 0
        message.isStarred = cursor.getInt(isStarredIdx) > 0
        message.isRead = cursor.getInt(isReadIdx) > 0
        message.from = EmailAddress.fromAllDescription(cursor.getString(fromIdx))
        message.toAddrList = EmailAddress.toMailList(cursor.getString(toIdx), false)
        message.ccAddrList = EmailAddress.toMailList(cursor.getString(ccIdx), false)
        message.bccAddrList = EmailAddress.toMailList(cursor.getString(bccIdx), false)
        message.rfcReplyToAddrList =
            EmailAddress.toMailList(cursor.getString(rfcReplyToAddrListIdx), false)
        message.subject = cursor.getString(subjectIdx)

        val body = MessageBody(
            cursor.getString(bodyPlainIdx),
            cursor.getString(bodyHtmlIdx),
            gson.fromJson(cursor.getString(blockQuoteIdx), List::class.java)
                as List<Nothing>?,
            cursor.getInt(isBodyPlainExceedLimitIdx) > 0,
            cursor.getInt(isBodyHtmlExceedLimitIdx) > 0,
            cursor.getInt(isBlockQuoteExceedLimitIdx) > 0
        )
        // The truncated body is built without the three exceed-limit flags that the full body
        // reads.
        val truncatedBody = MessageBody(
            cursor.getString(bodyPlainTruncatedIdx),
            cursor.getString(bodyHtmlTruncatedIdx),
            gson.fromJson(cursor.getString(blockQuoteTruncatedIdx), List::class.java)
                as List<Nothing>?
        )
        message.body = body
        message.truncatedBody = truncatedBody
        message.bodyPreview = cursor.getString(bodyPreviewIdx)

        return message
    }

    /**
     * Builds the id, rfc id and arrival time triple that replaceAllMessageInThread uses for its
     * insert check.
     */
    internal fun convertCursorToIdentifyInfo(cursor: Cursor): MessageIdentifyInfo {
        val serverIdIdx = cursor.getColumnIndex("server_id")
        val rfcMessageIdIdx = cursor.getColumnIndex("rfc_message_id")
        val arrivalTimeIdx = cursor.getColumnIndex("arrival_time")

        val id = cursor.getLong(serverIdIdx)
        val rfcMessageId = cursor.getString(rfcMessageIdIdx)
        val arrivalTime = cursor.getLong(arrivalTimeIdx)
        return MessageIdentifyInfo(id, rfcMessageId, arrivalTime)
    }

    /**
     * Returns the counterpart addresses of one row: from_addr for type 0 rows, otherwise the
     * recipients column. When recipients parses to nothing, it falls back to to, cc and bcc
     * concatenated in that order.
     */
    internal fun convertCursorToCommunicateAddressList(cursor: Cursor): List<String> {
        var addressList: List<String>
        val messageType = cursor.getInt(cursor.getColumnIndex("type"))
        // type 0 is a received message: its sender is the contact
        if (messageType == 0) {
            val rawFrom = cursor.getString(cursor.getColumnIndex("from_addr"))
            addressList = EmailAddress.toMailList(rawFrom, true)
        } else {
            val rawRecipients = cursor.getString(cursor.getColumnIndex("recipients"))
            addressList = EmailAddress.toMailList(rawRecipients, true)
            if (addressList.isEmpty()) {
                val rawTo = cursor.getString(cursor.getColumnIndex("to_addr_list"))
                val rawCc = cursor.getString(cursor.getColumnIndex("cc_addr_list"))
                val rawBcc = cursor.getString(cursor.getColumnIndex("bcc_addr_list"))
                addressList = EmailAddress.toMailList(rawTo, true)
                val addressListCc = EmailAddress.toMailList(rawCc, true)
                val addressListBcc = EmailAddress.toMailList(rawBcc, true)
                addressList = addressList + addressListCc + addressListBcc
            }
        }

        return addressList
    }

    /**
     * Reads the lighter preview columns that queryMessagePreviewsInThread projects; recipients
     * stays one combined column instead of separate to, cc and bcc lists.
     */
    internal fun convertCursorToMessagePreview(cursor: Cursor): MessagePreview {
        val serverIdIdx = cursor.getColumnIndex("server_id")
        val rfcMessageIdIdx = cursor.getColumnIndex("rfc_message_id")
        val idForUsageIdx = cursor.getColumnIndex("thread_id_for_usage")
        val mailboxIdIdx = cursor.getColumnIndex("server_id_mailbox")
        val arrivalTimeIdx = cursor.getColumnIndex("arrival_time")
        val lastModifiedIdx = cursor.getColumnIndex("last_modified")
        val isExpiredIdx = cursor.getColumnIndex("is_expired")
        val typeIdx = cursor.getColumnIndex("type")
        val composeTypeIdx = cursor.getColumnIndex("compose_type")
        val referToIdx = cursor.getColumnIndex("refer_to")
        val isReferToDraftIdx = cursor.getColumnIndex("is_refer_to_draft")
        val isRepliedIdx = cursor.getColumnIndex("is_replied")
        val isForwardedIdx = cursor.getColumnIndex("is_forwarded")
        val isStarredIdx = cursor.getColumnIndex("star")
        val isReadIdx = cursor.getColumnIndex("read")
        val hasAttachmentIdx = cursor.getColumnIndex("has_attachment")
        val fromIdx = cursor.getColumnIndex("from_addr")
        val recipientsIdx = cursor.getColumnIndex("recipients")
        val subjectIdx = cursor.getColumnIndex("subject")
        val bodyPreviewIdx = cursor.getColumnIndex("body_preview")

        val serverId = cursor.getLong(serverIdIdx)
        val rfcMessageId = cursor.getString(rfcMessageIdIdx)
        val threadIdForUsage = cursor.getLong(idForUsageIdx)
        val mailboxId = cursor.getInt(mailboxIdIdx)
        val from = cursor.getString(fromIdx)
        val recipients = cursor.getString(recipientsIdx)
        val subject = cursor.getString(subjectIdx)
        val bodyPreview = cursor.getString(bodyPreviewIdx)
        val arrivalTime = cursor.getLong(arrivalTimeIdx)
        val lastModifiedTime = cursor.getLong(lastModifiedIdx)
        val type = cursor.getInt(typeIdx)
        val isExpired = cursor.getInt(isExpiredIdx) > 0
        val referTo = cursor.getInt(referToIdx)
        val isReplied = cursor.getInt(isRepliedIdx) > 0
        val isForwarded = cursor.getInt(isForwardedIdx) > 0
        val isStarred = cursor.getInt(isStarredIdx) > 0
        val isRead = cursor.getInt(isReadIdx) > 0
        val isWithAttachment = cursor.getInt(hasAttachmentIdx) > 0

        val messagePreview = MessagePreview(
            serverId,
            rfcMessageId,
            threadIdForUsage,
            mailboxId,
            from,
            EmailAddress.toMailList(recipients, false),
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
        )

        // Only compositionType is set from compose_type; unlike convertCursorToMessage, the
        // preview gets no draft type.
        val composeType = cursor.getString(composeTypeIdx)
        messagePreview.compositionType = CompositionType.fromDbName(composeType)
        messagePreview.setIsReferToDraft(cursor.getInt(isReferToDraftIdx) > 0)

        return messagePreview
    }

    /**
     * Builds values for a full Message. On insert, server_id_thread is added; on update, it is
     * left out so the row keeps its thread. Body, truncated body and preview columns are written
     * only when the message has them, so an update with an empty body keeps the stored one.
     * compose_type is written only for drafts.
     */
    private fun convertMessageToContentValues(
        message: Message,
        forInsert: Boolean
    ): ContentValues {
        val values = ContentValues()
        val gson = Gson()

        if (forInsert) {
            values.put("server_id_thread", message.threadId)
        }

        values.put("server_id", message.id)
        values.put("rfc_message_id", message.rfcMessageId)
        values.put("server_id_mailbox", message.mailboxId)
        values.put("arrival_time", message.arrivalTime)
        values.put("last_modified", message.lastModifiedTime)
        values.put("is_expired", message.isExpired)
        values.put("mail_merge_id", message.mailMergeId)
        // Mail-merge headers and block quotes are stored as JSON text, the form
        // convertCursorToMessage parses back.
        values.put("mail_merge_headers", gson.toJson(message.mailMergeHeaderList))
        values.put("mail_merge_idx_email", message.mailMergeIdxEmail)
        values.put("type", message.type)
        values.put("refer_to", message.referTo)
        values.put("is_refer_to_draft", message.isReferToDraft)
        values.put("is_replied", message.isReplied)
        values.put("is_forwarded", message.isForwarded)
        values.put("read", message.isRead)
        values.put("star", message.isStarred)
        values.put("has_attachment", message.isWithAttachment)
        values.put("local_attachment_folder_name", message.localAttachmentFolderName)
        values.put("from_addr", message.from.getAllDescription())

        values.put("to_addr_list", TextUtils.join(SEPARATOR_ADDR_LIST, message.toTextList))
        values.put("bcc_addr_list", TextUtils.join(SEPARATOR_ADDR_LIST, message.bccTextList))
        values.put("cc_addr_list", TextUtils.join(SEPARATOR_ADDR_LIST, message.ccTextList))
        values.put("rfc_reply_to_addr_list", TextUtils.join(SEPARATOR_ADDR_LIST, message.rfcReplyToTextList))
        values.put("subject", message.subject)

        val body = message.body
        if (body.isWithData) {
            values.put("body_html", body.html)
            values.put("block_quote", gson.toJson(body.blockQuoteList))
            values.put("body_plain", body.plain)
        }

        val bodyTruncated = message.truncatedBody
        if (bodyTruncated.isWithData) {
            values.put("truncated_body_html", bodyTruncated.html)
            values.put("truncated_block_quote", gson.toJson(bodyTruncated.blockQuoteList))
            values.put("truncated_body_plain", bodyTruncated.plain)
        }

        if (message.isWithBodyPreview) {
            values.put("body_preview", message.bodyPreview)
        }

        if (message.isDraft) {
            val composeType = message.draftType
            values.put("compose_type", DraftType.toDBName(composeType))
        }

        return values
    }

    /**
     * Builds values for a preview row. It writes recipients rather than to, cc and bcc, and it has
     * no body, mail-merge or attachment-folder columns, so updating from a preview keeps those
     * stored values.
     */
    private fun convertMessagePreviewToContentValues(
        messagePreview: MessagePreview,
        forInsert: Boolean
    ): ContentValues {
        val values = ContentValues()
        if (forInsert) {
            values.put(
                "server_id_thread",
                messagePreview.getThreadIdForDb()
            )
        }
        values.put("server_id", messagePreview.id)
        values.put(
            "rfc_message_id",
            messagePreview.rfcMessageId
        )
        values.put(
            "server_id_mailbox",
            messagePreview.mailboxId
        )
        values.put(
            "arrival_time",
            messagePreview.arrivalTime
        )
        values.put(
            "last_modified",
            messagePreview.lastModifiedTime
        )
        values.put(
            "is_expired",
            messagePreview.isExpired
        )
        values.put(
            "type",
            messagePreview.type
        )
        values.put("refer_to", messagePreview.referTo)
        values.put(
            "is_refer_to_draft",
            messagePreview.isReferToDraft
        )
        values.put(
            "is_replied",
            messagePreview.isReplied
        )
        values.put(
            "is_forwarded",
            messagePreview.isForwarded
        )
        values.put("read", messagePreview.isRead)
        values.put("star", messagePreview.isStarred)
        values.put(
            "has_attachment",
            messagePreview.isWithAttachment
        )
        values.put(
            "from_addr",
            messagePreview.from.getAllDescription()
        )
        values.put(
            "recipients",
            TextUtils.join(SEPARATOR_ADDR_LIST, messagePreview.getRecipientTextList())
        )
        values.put("subject", messagePreview.subject)
        values.put(
            "body_preview",
            messagePreview.bodyPreview
        )

        return values
    }

    /**
     * Picks the representative of one rfc group for the list view. Copies in the focused mailbox
     * come first; otherwise, the copies displayMode allows are used. Among them, the first whose
     * sent state matches displayMode.isForSent wins, else the first one. If both lists are empty,
     * the fallback takes the first allowed copy or simply the first element.
     */
    private fun mergeMessagePreviewsWithSameRfcIdToOne(
        messagesWithSameRfc: List<MessagePreview>,
        displayInfo: DisplayInfo
    ): MessagePreview {
        val displayMode = displayInfo.displayMode
        // Groups built by mergeMessagePreviewByRfcId always hold at least one element, so the
        // generic merge returns non-null here and the !! holds.
        return mergeMessagesWithSameRfcIdToOne(
            messagesWithSameRfc,
            object : SameRfcMessageFilter<MessagePreview> {
                override fun getTargetMessage(messageList: List<MessagePreview>): MessagePreview? {
                    val focusedMailboxIdMessageList = messageList.filter {
                        it.mailboxId == displayInfo.focusOnMailboxId
                    }
                    var filteredMessages = if (focusedMailboxIdMessageList.isNotEmpty()) {
                        focusedMailboxIdMessageList
                    } else {
                        messageList.filter { displayMode.isMessageValidToShow(it) }
                    }
                    val filteredMessage =
                        filteredMessages.firstOrNull { it.isSent == displayMode.isForSent }
                    return filteredMessage ?: filteredMessages.firstOrNull()
                }

                override fun getAnyMessageValidToShow(messageList: List<MessagePreview>): MessagePreview {
                    return messageList.firstOrNull { displayMode.isMessageValidToShow(it) }
                        ?: messageList[0]
                }
            }
        )!!
    }

    /**
     * The full-message variant: the target is the row whose id is targetMessageId, and if none
     * matches, the first row is used.
     */
    private fun mergeMessagesWithSameRfcIdToOne(
        messagesWithSameRfcId: List<Message>,
        targetMessageId: Long
    ): Message? {
        return mergeMessagesWithSameRfcIdToOne(
            messagesWithSameRfcId,
            object : SameRfcMessageFilter<Message> {
                override fun getTargetMessage(messageList: List<Message>): Message? {
                    return messageList.firstOrNull { it.id == targetMessageId }
                }

                override fun getAnyMessageValidToShow(messageList: List<Message>): Message {
                    return messageList[0]
                }
            }
        )
    }

    /**
     * Collapses one rfc group into a display object. A single element is returned untouched. With
     * several, the filter's target or fallback becomes the display object: it is starred if any
     * copy is starred and read only if all copies are read, and the other copies become its
     * related list. An empty list gives null.
     */
    private fun <T : MessageBase> mergeMessagesWithSameRfcIdToOne(
        messagesWithSameRfcId: List<T>,
        messageFilter: SameRfcMessageFilter<T>
    ): T? {
        return when {
            messagesWithSameRfcId.size == 1 -> {
                messagesWithSameRfcId[0]
            }

            messagesWithSameRfcId.size > 1 -> {
                val targetMessage = messageFilter.getTargetMessage(messagesWithSameRfcId)
                val displayMessage =
                    targetMessage ?: messageFilter.getAnyMessageValidToShow(messagesWithSameRfcId)
                // Example: copies [P starred and unread, Q read] with Q chosen leave Q starred,
                // not read, and with related list [P].
                displayMessage.isStarred = messagesWithSameRfcId.any { it.isStarred }
                displayMessage.isRead = messagesWithSameRfcId.all { it.isRead }
                val relativeMessageList = ArrayList<T>(messagesWithSameRfcId)
                // remove drops the first element equal to the display object, so the related list
                // holds every copy except that one.
                relativeMessageList.remove(displayMessage)
                displayMessage.setRelativeMessageList(relativeMessageList)
                displayMessage
            }

            else -> {
                null
            }
        }
    }

    /**
     * A strategy for choosing a group's representative. getTargetMessage may return null to defer
     * to getAnyMessageValidToShow, whose result must be an element of the list so the merge can
     * remove it from the related copies.
     */
    internal interface SameRfcMessageFilter<T : MessageBase> {
        fun getTargetMessage(messageList: List<T>): T?
        fun getAnyMessageValidToShow(messageList: List<T>): T
    }
}
