/*
 * Keeps the local thread table in step with thread lists from the server and reads threads back as
 * previews. Sync calls compare incoming ids with stored ids and split them into insert, update and
 * (for replacement) remove sets. Thread rows, label rows, label-thread links, filter-thread rows
 * and AI summary deletions are then written and messages reloaded, all under one lock. Deletion
 * takes the same lock, so a thread delete cannot run in the middle of an insert-and-reload batch.
 * Reads pick a content URI per data source kind and join each thread with its merged message
 * previews and labels.
 */
package com.zalvono.dsmail.providers.thread

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.zalvono.dsmail.log.SynoLog
import com.zalvono.dsmail.model.composer.DelaySendUtil
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.model.data.thread.BaseThreadInfo
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.data.thread.ThreadInfoForDb
import com.zalvono.dsmail.providers.ai.AISummaryColumns
import com.zalvono.dsmail.providers.common.CommonDbUtil
import com.zalvono.dsmail.providers.filter.FilterThreadColumns
import com.zalvono.dsmail.providers.filter.FilterUtils
import com.zalvono.dsmail.providers.label.LabelColumns
import com.zalvono.dsmail.providers.label.LabelThreadColumns
import com.zalvono.dsmail.providers.label.LabelUtils
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.repository.AIRepository

object ThreadUtils {
    private const val LOG_TAG = "ThreadUtils"

    /**
     * Shared by insertAndUpdateThreadList and deleteThread. Because the object is a singleton,
     * every caller in the process contends on this one monitor.
     */
    private val sThreadTableLock = Object()

    /**
     * Zero falls outside the id>0 range that the clear and remove paths below treat as server
     * threads.
     */
    const val THREAD_ID_NONE: Long = 0

    fun clearThreadExceptLocalDraft(context: Context) {
        // Only rows with a positive id are deleted, so rows with id 0 or below stay in the table;
        // the delay-send list is cleared regardless.
        context.contentResolver.delete(ThreadColumns.CONTENT_URI, "id>0", null)
        DelaySendUtil.clearDelaySendInfoList()
    }

    /**
     * Example: the table holds ids {1,2,3,-5}, this data source holds {2,3,-5}, and the latest
     * data is [2,4]. Insert is [4], update is [2] and remove is [3], because -5 is filtered out.
     * Thread 1 belongs to another source and is left alone.
     */
    fun replaceAllThreadByDataSource(context: Context, dataSourceInfo: DataSourceInfo, messageThreadList: List<ThreadInfoForDb>) {
        val idListFromDbForAll = queryMessageThreadIdListByDataSource(context, DataSourceInfo.generateByAll())
        val idListFromDbForCurDataSource = queryMessageThreadIdListByDataSource(context, dataSourceInfo)
        val idListFromLatestData = messageThreadList.map { it.id }
        val idListNeedInsert: List<Long>
        val idListNeedUpdate: List<Long>
        run {
            // Inserts are measured against every stored thread, not just this source, so a thread
            // already stored under another source is updated instead of inserted a second time.
            idListNeedInsert = idListFromLatestData.minus(idListFromDbForAll)
            idListNeedUpdate = idListFromLatestData.minus(idListNeedInsert)
        }
        // Ids of 0 or below are never removed here, even when the server list no longer contains
        // them.
        val idListNeedRemove = idListFromDbForCurDataSource.minus(idListFromLatestData).filter { it > 0 }

        val threadListNeedInsert = messageThreadList.filter { it.id in idListNeedInsert }
        val threadListNeedUpdate = messageThreadList.filter { it.id in idListNeedUpdate }

        // Draft ids of threads that survive are passed as exclusions, so deleting the removed
        // threads does not take those drafts out of the delay-send list.
        val draftIdListNeedDelete = (
                threadListNeedInsert.filterIsInstance<MessageThread>() +
                threadListNeedUpdate.filterIsInstance<MessageThread>()
                )
                .flatMap { it.draftList }
                .map { it.id }

        deleteThread(
            context,
            threadIds = idListNeedRemove,
            excludedDraftIds = draftIdListNeedDelete.toSet()
        )

        insertAndUpdateThreadList(
            context,
            dataSourceInfo,
            toBeInsertedMessageThreadList = threadListNeedInsert,
            toBeUpdatedMessageThreadList = threadListNeedUpdate
        )
    }

    /**
     * Threads are listed through the data source's URI, then each thread's message previews are
     * kept only if the source's display mode accepts them.
     */
    fun queryMessageThreadPreviewListByDataSource(context: Context, dataSourceInfo: DataSourceInfo): List<MessageThreadPreview> {
        return queryMessageThreadPreviewListByThreadId(
            context,
            dataSourceInfo,
            queryMessageThreadInfoListByDataSource(context, dataSourceInfo)
        ) {
            dataSourceInfo.displayModeForThreadPreview.isMessageValidToShow(it)
        }
    }

    fun queryMessageThreadIdListByDataSource(context: Context, dataSourceInfo: DataSourceInfo): List<Long> {
        return queryMessageThreadInfoListByDataSource(context, dataSourceInfo).map { it.id }
    }

    /**
     * A priority mailbox with no filterThreadDbId, or an unrecognised source kind, yields an empty
     * list without running any query.
     */
    private fun queryMessageThreadInfoListByDataSource(context: Context, dataSourceInfo: DataSourceInfo): List<BaseThreadInfo> {
        val uri: Uri? = when {
            dataSourceInfo.isForAll -> ThreadColumns.CONTENT_URI
            dataSourceInfo.isForMailbox -> ThreadColumns.getContentUriByMailbox(dataSourceInfo.mailboxId)
            dataSourceInfo.isForLabel -> ThreadColumns.getContentUriByLabel(dataSourceInfo.labelId)
            dataSourceInfo.isForStar -> ThreadColumns.getContentUriByStar()
            dataSourceInfo.isForPriorityMailbox -> dataSourceInfo.filterThreadDbId?.let {
                ThreadColumns.getContentUriByFilterThreadDbId(it)
            }
            else -> null
        }

        return if (uri != null) {
            queryMessageThreadInfoListByUri(context, uri)
        } else {
            emptyList()
        }
    }

    /**
     * @param baseThreadInfo Thread info to be queried.
     */
    fun queryMessageThreadPreviewByThreadId(context: Context, baseThreadInfo: BaseThreadInfo): MessageThreadPreview? =
        queryMessageThreadPreviewListByThreadId(context, DataSourceInfo.generateByAll(), listOf(baseThreadInfo)) { true }.firstOrNull()

    /**
     * @param threadInfoList Thread info to be queried.
     * @return Thread preview list of given thread ids.
     */
    private fun queryMessageThreadPreviewListByThreadId(
        context: Context,
        dataSourceInfo: DataSourceInfo,
        threadInfoList: List<BaseThreadInfo>,
        isValid: (messagePreview: MessagePreview) -> Boolean
    ): List<MessageThreadPreview> =
        threadInfoList
            .mapNotNull { threadInfo ->
                val displayInfo = dataSourceInfo.displayInfoForThreadPreview
                // mapNotNull drops any thread for which the lambda returns null, so the result can
                // be shorter than the input.
                val targetThreadId = threadInfo.id
                val messagePreviewList = MessageUtils.queryMergedMessagePreviewsInThread(context, targetThreadId, displayInfo)

                // A thread with no merged previews is logged and left out instead of producing an
                // empty preview.
                if (messagePreviewList.isEmpty()) {
                    Log.e(LOG_TAG, "There are no message preview for the thread: $targetThreadId, ignore it.")
                    null
                } else {
                    // Filtering runs after the emptiness check, so a thread whose previews all
                    // fail isValid is still returned, just with an empty preview list.
                    val filteredMessagePreviewList = messagePreviewList.filter(isValid)
                    val labelList = LabelUtils.queryLabelListForThread(context, targetThreadId)
                    MessageThreadPreview.generateInstanceForDataSource(
                        dataSourceInfo,
                        threadInfo,
                        filteredMessagePreviewList,
                        labelList
                    )
                }
            }

    /**
     * @param threadId ThreadId to be queried.
     * @return True if given threadId exist in thread table, otherwise false.
     */
    private fun checkMessageThreadInDb(context: Context, threadId: Long): Boolean {
        // The mapper ignores the cursor and returns true, so the answer depends only on whether
        // queryData produces a value; a null result becomes false.
        val uri = ThreadColumns.getContentUriForThread(threadId)
        return CommonDbUtil.queryData(
            context, uri,
            null, null, null, null,
            { true }
        ) ?: false
    }

    /**
     * @param uri Thread uri of content resolver.
     * @return List of thread info from given uri.
     */
    private fun queryMessageThreadInfoListByUri(context: Context, uri: Uri): List<BaseThreadInfo> {
        // These three names must match the columns read in convertCursorToMessageThreadInfo.
        val projection = arrayOf("id", "is_mail_merge", "ai_summary_generated_time")
        return CommonDbUtil.queryDataList(
            context,
            uri,
            projection,
            null,
            null,
            null,
            this::convertCursorToMessageThreadInfo
        )
    }

    /**
     * @param messageThreadList Thread info needed insert/update by given DataSourceInfo.
     */
    fun insertOrUpdateThread(context: Context, dataSourceInfo: DataSourceInfo, messageThreadList: List<ThreadInfoForDb>) {
        // This uses the same insert/update split as replaceAllThreadByDataSource but removes
        // nothing. With stored {1,2} and latest [2,4], 4 is inserted, 2 is updated and 1 stays.
        val idListFromDbForAll = queryMessageThreadIdListByDataSource(context, DataSourceInfo.generateByAll())
        val idListFromLatestData = messageThreadList.map { it.id }
        val idListNeedInsert = idListFromLatestData.minus(idListFromDbForAll)
        val idListNeedUpdate = idListFromLatestData.minus(idListNeedInsert)

        val threadListNeedInsert = messageThreadList.filter { it.id in idListNeedInsert }
        val threadListNeedUpdate = messageThreadList.filter { it.id in idListNeedUpdate }
        insertAndUpdateThreadList(
            context,
            dataSourceInfo,
            toBeInsertedMessageThreadList = threadListNeedInsert,
            toBeUpdatedMessageThreadList = threadListNeedUpdate
        )
    }

    private fun insertAndUpdateThreadList(
        context: Context,
        dataSourceInfo: DataSourceInfo,
        toBeInsertedMessageThreadList: List<ThreadInfoForDb>,
        toBeUpdatedMessageThreadList: List<ThreadInfoForDb>
    ) {
        // Only MessageThread instances add labels, links, filter rows and message reloads. Other
        // ThreadInfoForDb entries write just their thread row.
        val operationList = getInsertAndUpdateThreadOperations(toBeInsertedMessageThreadList, toBeUpdatedMessageThreadList)

        val mergedThreadList = (toBeInsertedMessageThreadList + toBeUpdatedMessageThreadList).filterIsInstance<MessageThread>()

        val insertLabelValuesList = getInsertLabelContentValuesList(mergedThreadList)
        val labelThreadOperations = getLabelThreadOperations(mergedThreadList)

        val insertFilterThreadValuesList = getInsertFilterThreadContentValuesList(dataSourceInfo, mergedThreadList)

        val resolver = context.contentResolver

        // Synchronize for inserting thread & reloading messages.
        synchronized(sThreadTableLock) {
            // Thread rows are written first, then label rows, then label links and filter rows,
            // and finally messages are reloaded, all inside the lock.
            CommonDbUtil.applyOperations(context, operationList)
            resolver.bulkInsert(LabelColumns.CONTENT_URI, insertLabelValuesList.toTypedArray())
            CommonDbUtil.applyOperations(context, labelThreadOperations)
            resolver.bulkInsert(FilterThreadColumns.CONTENT_URI, insertFilterThreadValuesList.toTypedArray())

            // reload Message list for newly inserted/updated thread.
            val ids = MessageUtils.queryMessageIdentifiers(context)
            for (thread in mergedThreadList) {
                // The message identifiers are queried once, above, and the same result is reused
                // for every thread.
                MessageUtils.replaceAllMessageInThread(context, thread, ids)
            }
        }
    }

    private fun getInsertAndUpdateThreadOperations(
        toBeInsertedThreadList: List<ThreadInfoForDb>,
        toBeUpdatedThreadList: List<ThreadInfoForDb>
    ): ArrayList<ContentProviderOperation> {
        // The batch holds the inserts first, then the updates, then the AI summary deletions for
        // the updated threads.
        val threadOperationList = arrayListOf<ContentProviderOperation>()
        val insertThreadOperationList = toBeInsertedThreadList.map {
            ContentProviderOperation.newInsert(ThreadColumns.CONTENT_URI)
                .withValues(convertMessageThreadToContentValues(it))
                .build()
        }
        threadOperationList.addAll(insertThreadOperationList)

        val updateThreadOperationList = toBeUpdatedThreadList.map {
            ContentProviderOperation.newUpdate(ThreadColumns.getContentUriForThread(it.id))
                .withValues(convertMessageThreadToContentValues(it))
                .build()
        }
        threadOperationList.addAll(updateThreadOperationList)

        threadOperationList.addAll(getDeleteAISummaryOperations(toBeUpdatedThreadList))

        return threadOperationList
    }

    private fun getDeleteAISummaryOperations(
        toBeUpdatedThreadList: List<ThreadInfoForDb>
    ): List<ContentProviderOperation> {
        // When AI cannot be used, stored summaries are left untouched.
        if (!AIRepository.canUseAI()) return emptyList()

        // Only updated threads are checked. For example, an update for thread 7 with
        // aiSummaryGeneratedTime 0 deletes the summary rows whose thread_id is "7". Newly inserted
        // threads are not checked.
        val needDeleteSummaryThreadList = toBeUpdatedThreadList.filter {
            it.aiSummaryGeneratedTime <= 0
        }
        val needDeleteSummaryThreadIdList = needDeleteSummaryThreadList.map { it.id.toString() }.toSet()

        val deleteOperationList = ArrayList<ContentProviderOperation>()
        // Each selection and argument pair that handleInOperation produces for the id set becomes
        // one delete operation on the summary table.
        CommonDbUtil.handleInOperation(
            needDeleteSummaryThreadIdList,
            "thread_id"
        ) { selection, selectionArgs ->
            val deleteOperation = ContentProviderOperation.newDelete(AISummaryColumns.CONTENT_URI)
                .withSelection(selection, selectionArgs)
                .build()
            deleteOperationList.add(deleteOperation)
        }
        return deleteOperationList
    }

    private fun getInsertLabelContentValuesList(messageThreadList: List<MessageThread>): List<ContentValues> {
        val allLabelList = arrayListOf<Label>()
        // Labels are concatenated with no de-duplication, so a label attached to two threads
        // appears twice in the bulk insert.
        for (messageThread in messageThreadList) {
            val labelList = messageThread.labelList
            allLabelList.addAll(labelList)
        }
        return allLabelList.map { LabelUtils.convertLabelToContentValues(it) }
    }

    private fun getLabelThreadOperations(messageThreadList: List<MessageThread>): ArrayList<ContentProviderOperation> {
        val contentValuesList = messageThreadList
            .map { thread ->
                thread.labelList.map { label ->
                    ContentValues().apply {
                        put("server_id_label", label.id)
                        put("server_id_thread", thread.id)
                    }
                }
            }
            .flatten()

        // Each thread's existing links are deleted before the fresh ones are inserted, which makes
        // the server's labelList replace the stored set. A thread with an empty labelList ends up
        // with no links.
        val deleteOperationsList = messageThreadList
            .map {
                it.id
            }
            .map {
                ContentProviderOperation.newDelete(LabelThreadColumns.getContentUriForThread(it)).build()
            }

        val insertOperationsList = contentValuesList
            .map {
                ContentProviderOperation.newInsert(LabelThreadColumns.CONTENT_URI).withValues(it)
                    .build()
            }

        val labelThreadOperations = arrayListOf<ContentProviderOperation>()
        // The deletes go ahead of the inserts; reversing them would wipe out the links that were
        // just inserted.
        labelThreadOperations.addAll(deleteOperationsList)
        labelThreadOperations.addAll(insertOperationsList)

        return labelThreadOperations
    }

    private fun getInsertFilterThreadContentValuesList(
        dataSourceInfo: DataSourceInfo,
        messageThreadList: List<MessageThread>
    ): List<ContentValues> {
        // With no filterThreadDbId the list is empty and the later bulkInsert writes nothing.
        // Otherwise every thread is linked to that filter id.
        return dataSourceInfo.filterThreadDbId?.let { filterThreadDbId ->
            messageThreadList
                .map {
                    FilterUtils.convertToContentValues(filterThreadDbId, it.id)
                }
        } ?: ArrayList()
    }

    /**
     * Only insert an empty entry in Thread table to act the threadId is existed, do not check with api.
     * Caller should be very clear when should use this one.
     *
     * @param threadId Valid thread id.
     */
    fun assumeThreadExist(context: Context, threadId: Long, lastModifiedTime: Long) {
        // The row is inserted only when the thread is missing. It carries only id and
        // last_modified, so the other columns take whatever defaults the table gives them.
        if (!checkMessageThreadInDb(context, threadId)) {
            val values = ContentValues().apply {
                put("id", threadId)
                put("last_modified", lastModifiedTime)
            }
            val valuesList = listOf(values)
            val uri = ThreadColumns.CONTENT_URI
            // bulkInsert returns the number of rows inserted, and that count is what gets logged.
            val ret = context.contentResolver.bulkInsert(uri, valuesList.toTypedArray())
            SynoLog.i(LOG_TAG, "In assumeThreadExist(): $ret")
        }
    }

    fun updateThreadToMailbox(context: Context, threadIds: List<Long>, targetMailboxId: Int, operateMailboxId: Int) {
        // One update is sent per thread. The values are empty because the target and source
        // mailboxes are encoded in the URI itself.
        threadIds.forEach { threadId ->
            val uri = ThreadColumns.getContentUriForMoveThreadToMailbox(threadId, targetMailboxId, operateMailboxId)
            context.contentResolver.update(uri, ContentValues(), null, null)
        }
    }

    fun updateAISummaryTime(context: Context, threadId: Long, aiSummaryGeneratedTime: Long) {
        val uri = ThreadColumns.getContentUriForThread(threadId)
        // Only the summary timestamp column is written, and other thread columns keep their
        // values.
        val contentValues = ContentValues().apply {
            put("ai_summary_generated_time", aiSummaryGeneratedTime)
        }
        context.contentResolver.update(uri, contentValues, null, null)
    }

    fun updateImportant(context: Context, threadIds: List<Long>, isImportant: Boolean) {
        // Each thread gets its own update call rather than a batched one.
        threadIds.forEach { threadId ->
            val uri = ThreadColumns.getContentUriForThread(threadId)
            val contentValues = ContentValues().apply {
                put(ThreadColumns.IMPORTANT, isImportant)
            }
            context.contentResolver.update(uri, contentValues, null, null)
        }
    }

    /**
     * @param threadIds Thread id list to be removed.
     */
    fun deleteThread(context: Context, threadIds: List<Long>, excludedDraftIds: Set<Long> = emptySet()) {
        // Draft ids are gathered for all threads before any thread row is deleted.
        val draftIdsInThreadList = threadIds.flatMap { MessageUtils.queryDraftIdsInThread(context, it) }
        // Excluded drafts, the ones still present in surviving threads, stay in the delay-send
        // list.
        val delayDraftIdsInThreadList = draftIdsInThreadList.filter { it !in excludedDraftIds }
        val resolver = context.contentResolver

        threadIds.forEach {
            val threadUri = ThreadColumns.getContentUriForThread(it)

            // The lock is taken once per delete, not across the whole loop, so an insert batch can
            // run between two deletions.
            synchronized(sThreadTableLock) {
                resolver.delete(threadUri, null, null)
            }
        }

        DelaySendUtil.removeFromDelaySend(delayDraftIdsInThreadList)
    }

    /**
     * Every thread is paired with every label. For example, 2 threads and 3 labels give 6 link
     * inserts applied as one batch, and an empty list on either side applies an empty batch.
     */
    fun addLabels(context: Context, threadIdList: List<Long>, labelIdList: Collection<Int>) {
        val operationList = ArrayList<ContentProviderOperation>()
        for (threadId in threadIdList) {
            for (labelId in labelIdList) {
                val operation = ContentProviderOperation.newInsert(LabelThreadColumns.CONTENT_URI)
                    .withValue("server_id_thread", threadId)
                    .withValue("server_id_label", labelId)
                    .build()
                operationList.add(operation)
            }
        }
        CommonDbUtil.applyOperations(context, operationList)
    }

    /**
     * Every thread-label pair is deleted through its own specific URI, and all of the deletes are
     * applied as one batch.
     */
    fun removeLabels(context: Context, threadIdList: List<Long>, labelIdList: Collection<Int>) {
        val operationList = ArrayList<ContentProviderOperation>()
        for (threadId in threadIdList) {
            for (labelId in labelIdList) {
                val operation = ContentProviderOperation.newDelete(
                    LabelThreadColumns.getContentUriForSpecificOne(threadId, labelId.toLong())
                ).build()
                operationList.add(operation)
            }
        }
        CommonDbUtil.applyOperations(context, operationList)
    }

    // ==========================================================================================================
    // Cursor convert functions
    // ==========================================================================================================

    private fun convertCursorToMessageThreadInfo(cursor: Cursor): BaseThreadInfo {
        // These indexes rely on the projection in queryMessageThreadInfoListByUri containing all
        // three columns.
        val idIndex = cursor.getColumnIndex("id")
        val isMailMergeIndex = cursor.getColumnIndex("is_mail_merge")
        val aiSummaryGeneratedTimeIndex = cursor.getColumnIndex("ai_summary_generated_time")

        val id = cursor.getLong(idIndex)
        // The integer column is mapped to a boolean; any value above zero counts as a mail merge.
        val isMailMerge = cursor.getInt(isMailMergeIndex) > 0
        val aiSummaryGeneratedTime = cursor.getLong(aiSummaryGeneratedTimeIndex)

        return BaseThreadInfo.generateInstance(id, isMailMerge, aiSummaryGeneratedTime)
    }

    /**
     * The same values serve both insert and update, so an update rewrites all four columns,
     * including the id.
     */
    private fun convertMessageThreadToContentValues(messageThread: ThreadInfoForDb): ContentValues {
        return ContentValues().apply {
            put("id", messageThread.id)
            put("last_modified", messageThread.lastModifiedTime)
            put("is_mail_merge", messageThread.isMailMerge)
            put("ai_summary_generated_time", messageThread.aiSummaryGeneratedTime)
        }
    }

    // ==========================================================================================================
    // Queries
    // ==========================================================================================================

    fun queryEditable(context: Context, threadId: Long): Boolean {
        // When the editable query produces no value, the thread is reported as not editable.
        return CommonDbUtil.queryData(
            context,
            ThreadColumns.getContentUriForEditable(threadId),
            null,
            null,
            null,
            null,
            this::convertQueryResultIsEditable
        ) ?: false
    }

    /**
     * An is_editable value of 1 gives true, while 0 or a negative value gives false.
     */
    private fun convertQueryResultIsEditable(cursor: Cursor): Boolean =
        cursor.getInt(cursor.getColumnIndex("is_editable")) > 0
}
