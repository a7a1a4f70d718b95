/*
 * Sets the read flag on cached messages whose ids are listed, across every thread preview given to
 * updateThreadList. The id list is copied at construction, so later edits to the caller's list do
 * not reach it. Every visited thread is refreshed with update(), whether or not any of its
 * messages matched.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class MessageReadChangedEvent(
        messageIdList: List<Long>,
        isRead: Boolean
) : CacheDataSetActionEvent() {
    private val mMessageIdList = ArrayList<Long>()

    val isRead: Boolean

    val messageIds: Collection<Long>
        get() = mMessageIdList

    init {
        this.isRead = isRead
        mMessageIdList.addAll(messageIdList)
    }

    override fun updateThreadList(
            threadPreviewList: MutableList<MessageThreadPreview>,
            dataSourceInfo: DataSourceInfo
    ): Boolean {
        var changed = false
        for (thread in threadPreviewList) {
            // `or` does not short-circuit, so every thread is visited even after one has already
            // changed.
            changed = changed or updateMessageList(thread)
        }
        return changed
    }

    private fun updateMessageList(messageThreadPreview: MessageThreadPreview): Boolean {
        var changed = false
        for (message in messageThreadPreview.totalMessageList) {
            if (mMessageIdList.contains(message.getId())) {
                message.isRead = isRead
                changed = true
            }
        }

        messageThreadPreview.update()

        return changed
    }
}
