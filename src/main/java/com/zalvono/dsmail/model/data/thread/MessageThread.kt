/*
 * Builds a thread from a network ThreadVo, mapping its preview, draft and label lists into model
 * objects and treating a null list as empty. For database storage, the thread expands to itself
 * plus one extra record in one case: when it is not in conversation mode and has both previews and
 * drafts. That extra record copies the timestamps and flags under the other item's id.
 */
package com.zalvono.dsmail.model.data.thread

import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.net.vos.member.ThreadVo

class MessageThread(threadVo: ThreadVo, val conversationMode: Boolean) : ThreadInfoForDb(threadVo.id, threadVo.lastModified, threadVo.isMailMerge, threadVo.aiSummaryGeneratedTime) {

    val messagePreviewList: List<MessagePreview> = threadVo.messagePreviewList.orEmpty()
        .map { MessagePreview.fromVo(it, conversationMode, threadVo.id) }

    val draftList: List<MessagePreview> = threadVo.draftList.orEmpty()
        .map { MessagePreview.fromVo(it, conversationMode, threadVo.id) }

    val labelList: List<Label> = threadVo.labelList.orEmpty()
        .map { Label.fromVo(it) }

    fun getAllMessageAndDraftList(): List<MessagePreview> {
        // Previews come first, followed by drafts.
        return messagePreviewList + draftList
    }

    private val isWithMessageAndDraft: Boolean
        get() = messagePreviewList.isNotEmpty() && draftList.isNotEmpty()

    /**
     * In single message mode, conversations are expanded to messages. The threads corresponding to database
     * are expanded to preview or draft if the original thread contains both of them.
     * @return the threads corresponding to database
     */
    fun expandForDbInSingleMessageMode(): Collection<ThreadInfoForDb> {
        val list = mutableListOf<ThreadInfoForDb>()
        list.add(this)
        // Both lists are non-empty here, so the first() calls in anotherThreadInfoForDb cannot
        // throw.
        if (!conversationMode && isWithMessageAndDraft) {
            list.add(anotherThreadInfoForDb)
        }

        return list
    }

    private val anotherThreadInfoForDb: ThreadInfoForDb
        get() {
            val previewId = messagePreviewList.first().id
            val draftId = draftList.first().id
            // If this id equals the first preview id, the first draft id is used, and otherwise
            // the first preview id is used. For example, id 10 with preview 10 and draft 11 gives
            // 11.
            val anotherThreadId = if (id == previewId) {
                draftId
            } else {
                previewId
            }

            return ThreadInfoForDb(anotherThreadId, lastModifiedTime, isMailMerge, aiSummaryGeneratedTime)
        }

}
