/*
 * Removes deleted drafts from the cached threads. Each thread whose id is in the thread-id list
 * loses the messages whose ids are in the draft-id list and is recomputed with update().
 * Afterwards any thread with no target messages for the data source is dropped. The two id lists
 * are matched independently, not as pairs.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.message.IfMessage
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class DraftDeletedEvent : CacheDataSetActionEvent {
    private val mDraftIdList = ArrayList<Long>()
    private val mThreadIdList = ArrayList<Long>()

    constructor(draftMessage: IfMessage) {
        mDraftIdList.add(draftMessage.id)
        mThreadIdList.add(draftMessage.threadId)
    }

    constructor(draftIdList: List<Long>, threadIdList: List<Long>) {
        mDraftIdList.addAll(draftIdList)
        mThreadIdList.addAll(threadIdList)

    }

    override fun updateThreadList(
        threadPreviewList: MutableList<MessageThreadPreview>,
        dataSourceInfo: DataSourceInfo
    ): Boolean {
        var messageHasChanged = false
        val childMessageEmptyList = ArrayList<MessageThreadPreview>()

        threadPreviewList.forEach {
            // Uses or rather than ||, so every thread is still processed after a change is found.
            messageHasChanged = messageHasChanged or updateMessageList(it)

            if (it.getTargetMessageCount(dataSourceInfo) == 0) {
                childMessageEmptyList.add(it)
            }
        }

        // Removed after the loop, because removing inside forEach would break the iteration.
        threadPreviewList.removeAll(childMessageEmptyList)
        return messageHasChanged
    }

    fun updateMessageList(messageThreadPreview: MessageThreadPreview): Boolean {
        // A matching thread id counts as a change even if none of its messages is a listed draft.
        val hasChanged = mThreadIdList.contains(messageThreadPreview.id)

        if (hasChanged) {
            val totalList = messageThreadPreview.totalMessageList

            val removeList = ArrayList<MessageBase>()
            for (message in totalList) {
                if (mDraftIdList.contains(message.id)) {
                    removeList.add(message)
                }
            }
            totalList.removeAll(removeList)

            messageThreadPreview.update()
        }

        return hasChanged
    }
}
