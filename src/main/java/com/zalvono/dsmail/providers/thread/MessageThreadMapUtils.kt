/*
 * Writes the message-to-thread pairing rows through the content resolver.
 * replaceAllMessageInThread builds one batch for CommonDbUtil: it first deletes every pair of the
 * thread, then inserts a pair for each message and draft. The delete must stay first in the list,
 * or the old rows would wipe out the new ones. insert adds a single pair for one message without
 * touching existing rows.
 */
package com.zalvono.dsmail.providers.thread

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.providers.common.CommonDbUtil

object MessageThreadMapUtils {

    fun replaceAllMessageInThread(context: Context, messageThread: MessageThread) {
        val threadId = messageThread.id
        val operationList = ArrayList<ContentProviderOperation>()
        val operationDeleteThis = ContentProviderOperation.newDelete(
            MessageThreadMapColumns.getContentUriByThread(threadId)
        ).build()
        operationList.add(operationDeleteThis)
        // In conversation mode each message gets two rows, one with is_for_draft true and one with
        // it false. Otherwise it gets one row, whose flag is false only when the first preview
        // message's id equals the thread id; the flag is true when the preview list is empty or
        // the ids differ.
        val isForDraftList = if(messageThread.conversationMode) listOf(true, false) else listOf(!(messageThread.messagePreviewList.firstOrNull()
            ?.let { threadId == it.id } == true))
        messageThread.getAllMessageAndDraftList().forEach { message ->
            isForDraftList.forEach { isForDraft ->
                operationList.add(convertToInsertOperation(threadId, message.id, isForDraft))
            }
        }
        CommonDbUtil.applyOperations(context, operationList)
    }

    fun insert(context: Context, message: Message) {
        // Unlike the batch path, the flag here is taken directly from the message's own draft
        // state.
        val contentValues = convertToContentValues(message.threadId, message.id, message.isDraft)
        val contentResolver = context.contentResolver
        contentResolver.insert(MessageThreadMapColumns.CONTENT_URI, contentValues)
    }

    private fun convertToContentValues(threadId: Long, messageId: Long, isForDraft: Boolean): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(MessageThreadMapColumns.THREAD_ID, threadId)
        contentValues.put(MessageThreadMapColumns.MESSAGE_ID, messageId)
        contentValues.put(MessageThreadMapColumns.IS_FOR_DRAFT, isForDraft)
        return contentValues
    }

    private fun convertToInsertOperation(threadId: Long, messageId: Long, isForDraft: Boolean): ContentProviderOperation {
        return ContentProviderOperation.newInsert(MessageThreadMapColumns.CONTENT_URI)
            .withValues(convertToContentValues(threadId, messageId, isForDraft))
            .build()
    }
}
