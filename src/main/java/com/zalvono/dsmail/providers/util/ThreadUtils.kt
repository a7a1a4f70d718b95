/*
 * Keeps the content provider's thread table, and the label, label-thread and filter-thread tables
 * linked to it, in step with thread lists fetched for a data source, and reads threads back as
 * previews. The sync entry points compare incoming ids with the ids already stored to split them
 * into inserts, updates and deletions. Writes are built as ContentProviderOperation batches and
 * bulk inserts, run together under one shared lock, and then each thread's messages are passed to
 * MessageUtils. Reads pick a content URI from the data source's kind and turn (id, is_mail_merge)
 * rows into previews with MessageUtils and LabelUtils.
 */
package com.zalvono.dsmail.providers.util

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log

import com.zalvono.dsmail.log.SynoLog
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.data.thread.ThreadInfoForDb
import com.zalvono.dsmail.providers.FilterThreadColumns
import com.zalvono.dsmail.providers.LabelColumns
import com.zalvono.dsmail.providers.LabelThreadColumns
import com.zalvono.dsmail.providers.ThreadColumns

object ThreadUtils {

    private val LOG_TAG = "ThreadUtils"

    const val THREAD_ID_NONE: Long = 0

     /**
      * Insert versus update is decided against every stored thread, but deletion only against
      * threads of this data source, so threads outside it stay. Example: all stored {1,2,3}, this
      * source {2,3}, incoming {3,4}; then 4 is inserted, 3 updated and 2 deleted.
      */
     fun replaceAllThreadByDataSource(context: Context, dataSourceInfo: DataSourceInfo, messageThreadList: List<ThreadInfoForDb>) {
        val oldMessageThreadIdsForAll = queryMessageThreadIdListByDataSource(context, DataSourceInfo.generateByAll())
        val oldMessageThreadIds = queryMessageThreadIdListByDataSource(context, dataSourceInfo)
        val newMessageThreadIds = messageThreadList.map { it.id }
        val messageThreadIdListToBeAdded = newMessageThreadIds - oldMessageThreadIdsForAll.toSet()
        val messageThreadIdListToBeUpdated = newMessageThreadIds - messageThreadIdListToBeAdded.toSet()
        val messageThreadIdListToBeDeleted = oldMessageThreadIds - newMessageThreadIds.toSet()
        val messageThreadListToBeAdded = messageThreadList.filter { messageThreadIdListToBeAdded.contains(it.id) }
        val messageThreadListToBeUpdated = messageThreadList.filter { messageThreadIdListToBeUpdated.contains(it.id) }
        // Only positive ids are deleted; rows with id zero or below survive here, just as
        // clearThreadExceptLocalDraft keeps them.
        deleteThread(context, messageThreadIdListToBeDeleted.filter { it > 0 })
        insertAndUpdateThreadList(context, dataSourceInfo, messageThreadListToBeAdded, messageThreadListToBeUpdated)
    }

     /**
      * Messages are filtered by the data source's thread display mode, so a preview may show fewer
      * messages than the thread holds.
      */
     fun queryMessageThreadPreviewListByDataSource(context: Context, dataSourceInfo: DataSourceInfo): List<MessageThreadPreview> {
        val threadIdListByDataSource = queryMessageThreadInfoListByDataSource(context, dataSourceInfo)
        return queryMessageThreadPreviewListByThreadId(context, dataSourceInfo, threadIdListByDataSource) { dataSourceInfo.getDisplayModeForThreadPreview().isMessageValidToShow(it) }
    }

    fun queryMessageThreadIdListByDataSource(context: Context, dataSourceInfo: DataSourceInfo) : List<Long> {
        return queryMessageThreadInfoListByDataSource(context, dataSourceInfo).map { it.first }
    }

    /**
     * The branches are checked in order and the first true flag wins. A priority-mailbox source
     * without a filterThreadDbId, or a source matching no flag, yields an empty list without
     * querying.
     */
    private fun queryMessageThreadInfoListByDataSource(context: Context, dataSourceInfo: DataSourceInfo) : List<Pair<Long, Boolean>> {
        val uri = when {
            dataSourceInfo.isForAll -> ThreadColumns.CONTENT_URI
            dataSourceInfo.isForMailbox -> ThreadColumns.getContentUriByMailbox(dataSourceInfo.mailboxId)
            dataSourceInfo.isForLabel -> ThreadColumns.getContentUriByLabel(dataSourceInfo.labelId)
            dataSourceInfo.isForStar -> ThreadColumns.getContentUriByStar()
            dataSourceInfo.isForPriorityMailbox ->
                dataSourceInfo.filterThreadDbId?.let { ThreadColumns.getContentUriByFilterThreadDbId(it) }
            else -> null
        }
        return if (uri != null) queryMessageThreadInfoListByUri(context, uri) else emptyList()
    }

    /**
     * Uses the all-threads data source and accepts every message; returns null when the thread has
     * no message previews.
     */
    fun queryMessageThreadPreviewByThreadId(context: Context, threadId: Long, isMailMerge: Boolean): MessageThreadPreview? {
        val dataSourceInfo = DataSourceInfo.generateByAll()
        val messageThreadPreviewList = queryMessageThreadPreviewListByThreadId(context, dataSourceInfo, listOf(Pair(threadId, isMailMerge))) { true }
        return messageThreadPreviewList.firstOrNull()
    }

    /**
     * A thread is dropped only when it has no previews at all. The isValid filter runs after that
     * check, so a thread whose previews all fail it still yields a MessageThreadPreview with an
     * empty message list.
     */
    private fun queryMessageThreadPreviewListByThreadId(context: Context, dataSourceInfo: DataSourceInfo, threadInfoList: List<Pair<Long, Boolean>>, isValid: (MessagePreview) -> Boolean) : List<MessageThreadPreview> {
        return threadInfoList.mapNotNull { (threadId, isMailMerge) ->
            val displayInfo = dataSourceInfo.getDisplayInfoForThreadPreview()
            val messagePreviewList = MessageUtils.queryMergedMessagePreviewsInThread(context, threadId, displayInfo)
            if (messagePreviewList.isEmpty()) {
                Log.e(LOG_TAG, "There are no message preview for the thread: $threadId, ignore it.")
                null
            }
            else {
                val messagePreviewListToShow = messagePreviewList.filter { isValid(it) }
                val labelList = LabelUtils.queryLabelListForThread(context, threadId)
                MessageThreadPreview.generateInstanceForDataSource(dataSourceInfo, threadId, isMailMerge, messagePreviewListToShow, labelList)
            }
        }
    }

    /**
     * True when the per-thread URI returns a row; a null result from queryData counts as absent.
     */
    private fun checkMessageThreadInDb(context: Context, threadId: Long) : Boolean {
        val contentUri = ThreadColumns.getContentUriForThread(threadId)
        return CommonDbUtil.queryData(context, contentUri) { _ -> true } ?: false
    }

    /**
     * The projection must name both columns that convertCursorToMessageThreadInfo reads.
     */
    private fun queryMessageThreadInfoListByUri(context: Context, uri: Uri): List<Pair<Long, Boolean>> {
        val projection = arrayOf("id", "is_mail_merge")
        return CommonDbUtil.queryDataList(context, uri, projection) {
            convertCursorToMessageThreadInfo(it)
        }
    }

    /**
     * Same split into inserts and updates as replaceAllThreadByDataSource, but nothing is deleted,
     * so stored threads missing from the list stay.
     */
    fun insertOrUpdateThread(context: Context, dataSourceInfo: DataSourceInfo, messageThreadList: List<ThreadInfoForDb>) {
        val oldMessageThreadIdsForAll = queryMessageThreadIdListByDataSource(context, DataSourceInfo.generateByAll())
        val newMessageThreadIds = messageThreadList.map { it.id }
        val messageThreadIdListToBeAdded = newMessageThreadIds - oldMessageThreadIdsForAll.toSet()
        val messageThreadIdListToBeUpdated = newMessageThreadIds - messageThreadIdListToBeAdded.toSet()
        val messageThreadListToBeAdded = messageThreadList.filter { messageThreadIdListToBeAdded.contains(it.id) }
        val messageThreadListToBeUpdated = messageThreadList.filter { messageThreadIdListToBeUpdated.contains(it.id) }
        insertAndUpdateThreadList(context, dataSourceInfo, messageThreadListToBeAdded, messageThreadListToBeUpdated)
    }

    /**
     * Shared by insertAndUpdateThreadList and deleteThread so that, within this process, a thread
     * delete cannot run in the middle of a batch of table writes.
     */
    private val sThreadTableLock = Any()

    /**
     * Thread rows of every kind are written, but labels, label links, filter links and messages
     * come only from entries that are MessageThread instances.
     */
    private fun insertAndUpdateThreadList(context: Context, dataSourceInfo: DataSourceInfo, toBeInsertedMessageThreadList: List<ThreadInfoForDb>, toBeUpdatedMessageThreadList: List<ThreadInfoForDb>) {
        // thread
        val threadOperations = getInsertAndUpdateThreadOperations(toBeInsertedMessageThreadList, toBeUpdatedMessageThreadList)
        // Inserted and updated threads are handled alike from here on; entries of other
        // ThreadInfoForDb types contribute only their thread row.
        val allMessageThreads = (toBeInsertedMessageThreadList + toBeUpdatedMessageThreadList).filterIsInstance<MessageThread>()

        // label
        val insertLabelContents = getInsertLabelContentValuesList(allMessageThreads)
        val labelThreadOperations = getLabelThreadOperations(allMessageThreads)

        // filter
        val insertFilterThreadContents = getInsertFilterThreadContentValuesList(dataSourceInfo, allMessageThreads)

        val contentResolver = context.contentResolver
        // The thread rows, label rows, label-thread links and filter links are written in this
        // order while the lock is held; each call is its own transaction, so a failure part way
        // leaves the earlier writes in place.
        synchronized(sThreadTableLock) {
            CommonDbUtil.applyOperations(context, threadOperations)
            contentResolver.bulkInsert(LabelColumns.CONTENT_URI, insertLabelContents.toTypedArray())
            CommonDbUtil.applyOperations(context, labelThreadOperations)
            contentResolver.bulkInsert(FilterThreadColumns.CONTENT_URI, insertFilterThreadContents.toTypedArray())
        }

        // message
        val allMessageIdentifies = MessageUtils.queryMessageIdentifiers(context)
        allMessageThreads.forEach { messageThread ->
            MessageUtils.replaceAllMessageInThread(context, messageThread, allMessageIdentifies)
        }
    }

    /**
     * Insert operations come before update operations in the batch; both write the same three
     * columns, and updates target each thread's own URI.
     */
    private fun getInsertAndUpdateThreadOperations(toBeInsertedThreadList: List<ThreadInfoForDb>, toBeUpdatedThreadList: List<ThreadInfoForDb>): ArrayList<ContentProviderOperation> {
        val operations = ArrayList<ContentProviderOperation>()
        toBeInsertedThreadList.forEach {
            val operation = ContentProviderOperation.newInsert(ThreadColumns.CONTENT_URI).withValues(convertMessageThreadToContentValues(it)).build()
            operations.add(operation)
        }
        toBeUpdatedThreadList.forEach {
            val operation = ContentProviderOperation.newUpdate(ThreadColumns.getContentUriForThread(it.id)).withValues(convertMessageThreadToContentValues(it)).build()
            operations.add(operation)
        }
        return operations
    }

    /**
     * Labels from all threads are flattened into one list; a label shared by two threads appears
     * twice, since duplicates are not removed here.
     */
    private fun getInsertLabelContentValuesList(messageThreadList: List<MessageThread>) : List<ContentValues> {
        val labelList = ArrayList<Label>()
        messageThreadList.forEach { messageThread ->
            labelList.addAll(messageThread.labelList)
        }

        return labelList.map { label ->
            LabelUtils.convertLabelToContentValues(label)
        }
    }

    /**
     * Each thread's links are first deleted and then reinserted from its labelList, so afterwards
     * they match that list exactly. Example: thread 7 with labels [1,2] gives a delete for 7
     * followed by inserts (1,7) and (2,7); an empty labelList only removes links.
     */
    private fun getLabelThreadOperations(messageThreadList: List<MessageThread>) : ArrayList<ContentProviderOperation> {
        val labelThreadContentValuesList = ArrayList<ContentValues>()
        messageThreadList.forEach { messageThread ->
            messageThread.labelList.forEach { label ->
                val contentValues = ContentValues()
                contentValues.put("server_id_label", label.id)
                contentValues.put("server_id_thread", messageThread.id)

                labelThreadContentValuesList.add(contentValues)
            }
        }

        // delete all labelThread for threads.
        val deleteLabelThreadOperations = messageThreadList.map { thread ->
            ContentProviderOperation.newDelete(LabelThreadColumns.getContentUriForThread(thread.id)).build()
        }

        // insert labelThread relation.
        val insertLabelThreadOperations = labelThreadContentValuesList.map { labelThreadContents ->
            ContentProviderOperation.newInsert(LabelThreadColumns.CONTENT_URI).withValues(labelThreadContents).build()
        }

        // Deletes must precede inserts in the batch, or the new links would be removed too.
        val labelThreadOperations = ArrayList<ContentProviderOperation>()
        labelThreadOperations.addAll(deleteLabelThreadOperations)
        labelThreadOperations.addAll(insertLabelThreadOperations)
        return labelThreadOperations
    }

    /**
     * Links each thread to the data source's filter, if the data source has one.
     */
    private fun getInsertFilterThreadContentValuesList(dataSourceInfo: DataSourceInfo, messageThreadList: List<MessageThread>) : List<ContentValues> {
        // With no filter id the list is empty, so the later bulk insert writes no filter links.
        val filterThreadDbId = dataSourceInfo.filterThreadDbId
        return if (filterThreadDbId != null) messageThreadList.map { messageThread -> FilterUtils.convertToContentValues(filterThreadDbId, messageThread.id) } else ArrayList()
    }

    /**
     * The existence check and the insert are not under sThreadTableLock. The stub row carries only
     * id and last_modified, so is_mail_merge is left to the table's default.
     */
    fun assumeThreadExist(context: Context, threadId: Long, lastModifiedTime: Long) {
        if (!checkMessageThreadInDb(context, threadId)) {
            val values = ContentValues()
            values.put("id", threadId)
            values.put("last_modified", lastModifiedTime)
            val contentProviderResult = context.contentResolver.bulkInsert(ThreadColumns.CONTENT_URI, listOf(values).toTypedArray())
            SynoLog.i(LOG_TAG, "In assumeThreadExist(): $contentProviderResult")
        }
    }

    /**
     * One update per thread; the target and operating mailbox ids travel in the URI and the
     * ContentValues are empty, so the provider decides what the move changes.
     */
    fun updateThreadToMailbox(context: Context, threadIds: List<Long>, targetMailboxId: Int, operateMailboxId: Int) {
        threadIds.forEach { threadId ->
            context.contentResolver.update(ThreadColumns.getContentUriForMoveThreadToMailbox(threadId, targetMailboxId, operateMailboxId), ContentValues(), null, null)
        }
    }

    /**
     * The lock is taken per thread, so deletes of other threads and batch writes can interleave
     * between iterations.
     */
    fun deleteThread(context: Context, threadIdList: List<Long>) {
        threadIdList.forEach { threadId ->
            val contentUri = ThreadColumns.getContentUriForThread(threadId)
            synchronized(sThreadTableLock) {
                context.contentResolver.delete(contentUri, null, null)
            }
        }
    }

    /**
     * The selection keeps every row whose id is zero or negative.
     */
    fun clearThreadExceptLocalDraft(context: Context) {
        context.contentResolver.delete(ThreadColumns.CONTENT_URI, "id>0", null)
    }

    /**
     * Builds the cross product of threads and labels as one batch: 2 threads and 3 labels give 6
     * link inserts. Existing links are not removed first.
     */
    fun addLabels(context: Context, threadIdList: List<Long>, labelIdList: Collection<Int>) {
        val insertLabelMessageOperations = ArrayList<ContentProviderOperation>()
        threadIdList.forEach { threadId ->
            labelIdList.forEach { labelId ->
                val insertLabelMessageOperation = ContentProviderOperation.newInsert(LabelThreadColumns.CONTENT_URI)
                        .withValue("server_id_thread", threadId)
                        .withValue("server_id_label", labelId)
                        .build()
                insertLabelMessageOperations.add(insertLabelMessageOperation)
            }
        }
        CommonDbUtil.applyOperations(context, insertLabelMessageOperations)
    }

    /**
     * Deletes each (thread, label) link by its own URI, again as the full cross product in a
     * single batch.
     */
    fun removeLabels(context: Context, threadIdList: List<Long>, labelIdList: Collection<Int>) {
        val deleteLabelThreadOperations = ArrayList<ContentProviderOperation>()
        threadIdList.forEach { threadId ->
            labelIdList.forEach { labelId ->
                val deleteLabelThreadOperation = ContentProviderOperation.newDelete(LabelThreadColumns.getContentUriForSpecificOne(threadId, labelId))
                        .build()
                deleteLabelThreadOperations.add(deleteLabelThreadOperation)
            }
        }
        CommonDbUtil.applyOperations(context, deleteLabelThreadOperations)
    }

    /**
     * Any is_mail_merge value above zero counts as true. The cursor must already sit on a row and
     * include both columns.
     */
    internal fun convertCursorToMessageThreadInfo(cursor: Cursor): Pair<Long, Boolean> {
        val threadIdIndex = cursor.getColumnIndex("id")
        val isMailMergeIndex = cursor.getColumnIndex("is_mail_merge")

        val threadId = cursor.getLong(threadIdIndex)
        val isMailMerge = cursor.getInt(isMailMergeIndex) > 0
        return Pair(threadId, isMailMerge)
    }

    /**
     * Writes no label, filter or message data; those come from the separate label and filter
     * writes in insertAndUpdateThreadList.
     */
    private fun convertMessageThreadToContentValues(messageThread: ThreadInfoForDb): ContentValues {
        // the lastModifiedTime is what we want for last_modified column
        val contents = ContentValues()
        contents.put("id", messageThread.id)
        contents.put("last_modified", messageThread.lastModifiedTime)
        contents.put("is_mail_merge", messageThread.isMailMerge)
        return contents
    }

    /**
     * Returns false when the editable URI yields no row, and otherwise true only if is_editable is
     * above zero.
     */
    fun queryEditable(context: Context, threadId: Long): Boolean {
        val contentUriForEditable = ThreadColumns.getContentUriForEditable(threadId)
        val queryResult = CommonDbUtil.queryData(context, contentUriForEditable) { cursor ->
            val isEditableColumnIndex = cursor.getColumnIndex("is_editable")
            cursor.getInt(isEditableColumnIndex) > 0
        } ?: false
        return queryResult
    }

}
