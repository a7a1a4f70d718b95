/*
 * Sets the starred flag to isForStar on cached messages whose ids are in the copied id list,
 * across every thread preview handed to updateThreadList. Each thread is refreshed with update()
 * even when none of its messages matched.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class MessageStarChangedEvent(
        messageIdList: List<Long>,
        val isForStar: Boolean
) : CacheDataSetActionEvent() {

    private val mMessageIdList = ArrayList<Long>()

    val messageIds: Collection<Long>
        get() = mMessageIdList

    init {
        mMessageIdList.addAll(messageIdList)
    }

    override fun updateThreadList(
            threadPreviewList: MutableList<MessageThreadPreview>,
            dataSourceInfo: DataSourceInfo
    ): Boolean {
        var changed = false
        for (thread in threadPreviewList) {
            // `or` does not short-circuit, so each thread is processed, and the result is true if
            // any thread had a matching message.
            changed = changed or updateMessageList(thread)
        }
        return changed
    }

    private fun updateMessageList(messageThreadPreview: MessageThreadPreview): Boolean {
        var changed = false
        for (message in messageThreadPreview.totalMessageList) {
            if (mMessageIdList.contains(message.getId())) {
                message.isStarred = isForStar
                changed = true
            }
        }
        messageThreadPreview.update()
        return changed
    }
}
