/*
 * Writes and removes the filter-to-thread link rows through the content resolver. Deletions are
 * built as one operation per id and passed together to CommonDbUtil.applyOperations. Inserts go
 * through a single bulkInsert of ContentValues made by convertToContentValues.
 * insertIfDisplayMatched uses a mailbox's display mode to pick which thread ids to link, then
 * sends them down the insert path.
 */
package com.zalvono.dsmail.providers.filter

import android.content.ContentProviderOperation
import android.content.ContentValues
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.providers.common.CommonDbUtil

object FilterUtils {

    /**
     * Builds one delete per filter id, each aimed at that filter's by_filter URI. An empty list
     * still reaches applyOperations, with no operations in it.
     */
    fun deleteWithFilterThreadDbId(filterThreadDbIdList: List<Int>) {
        val operations = filterThreadDbIdList.asSequence()
                .map { ContentProviderOperation.newDelete(
                        FilterThreadColumns.getContentUri(it)).build() }
                .toList()
        CommonDbUtil.applyOperations(App.getContext(), ArrayList(operations))
    }

    fun deleteThreadIdsWithFilterThreadDbId(filterThreadDbId: Int, threadIdList: List<Long>) {
        val context = App.getContext()
        val operations = threadIdList.asSequence()
                .map { ContentProviderOperation.newDelete(
                        FilterThreadColumns.getContentUriForSpecificOne(it, filterThreadDbId)).build() }
                .toList()
        // The non-null assertion throws if App.getContext() returns null.
        CommonDbUtil.applyOperations(context!!, ArrayList(operations))
    }

    /**
     * Builds one ContentValues per thread id, all sharing the same filter id, and inserts the
     * whole array in one bulkInsert call.
     */
    fun insertThreadIdsWithFilterThreadDbId(filterThreadDbId: Int, threadIdList: List<Long>) {
        App.getContext().contentResolver
                .bulkInsert(FilterThreadColumns.CONTENT_URI,
                        threadIdList.map { convertToContentValues(filterThreadDbId, it) }.toTypedArray())
    }

    fun convertToContentValues(filterThreadDbId: Int, threadId: Long) : ContentValues {
        val contentValues = ContentValues()
        contentValues.put(FilterThreadColumns.FILTER_ID, filterThreadDbId)
        contentValues.put(FilterThreadColumns.SERVER_THREAD_ID, threadId)
        return contentValues
    }

    /**
     * With display UnreadItems, only threads flagged isWithUnread are linked; any other display
     * links every thread. For threads 7 (unread) and 8 (read), UnreadItems inserts only 7, and any
     * other mode inserts both.
     */
    fun insertIfDisplayMatched(priorityMailbox: PriorityMailbox, threadList: List<MessageThreadPreview>) {
        val filterThreadDbId = priorityMailbox.id
        val withUnreadThreadIdList =
                if (priorityMailbox.display == PriorityMailbox.Display.UnreadItems) {
                    threadList.asSequence()
                            .filter { it.isWithUnread }
                            .map { it.id }
                            .toList()
                } else {
                    threadList.asSequence()
                            .map { it.id }
                            .toList()
                }
        FilterUtils.insertThreadIdsWithFilterThreadDbId(filterThreadDbId,
                withUnreadThreadIdList)
    }
}
