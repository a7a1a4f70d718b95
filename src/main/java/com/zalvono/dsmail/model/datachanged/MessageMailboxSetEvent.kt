/*
 * Moves the listed messages to a target mailbox within the cached threads. updateMessageList sets
 * each matching message's mailbox id and recomputes its thread. updateThreadList then keeps only
 * threads that still have target messages for the data source. updateThreadListContent does only
 * the message edit and updateThreadListSize only the filtering, so callers can run the steps
 * separately.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class MessageMailboxSetEvent(
    messageIdList: List<Long>,
    private val mToMailboxId: Int
) : CacheDataSetActionEvent() {
    /**
     * Copied from the constructor argument, so later changes to the caller's list do not affect
     * matching.
     */
    private val mMessageIdList = ArrayList<Long>()

    init {
        mMessageIdList.addAll(messageIdList)
    }

    public override fun updateThreadList(
        threadPreviewList: MutableList<MessageThreadPreview>,
        dataSourceInfo: DataSourceInfo
    ): Boolean {
        var messageHasChanged = false
        val newList = ArrayList<MessageThreadPreview>()
        threadPreviewList.forEach {
            // Uses or rather than ||, so messages in every thread are moved.
            messageHasChanged = messageHasChanged or updateMessageList(it)

            // Keep non-empty thread
            if (it.getTargetMessageCount(dataSourceInfo) > 0) {
                newList.add(it)
            }
        }

        // When no message moved, the list is left untouched even if it holds empty threads.
        if (messageHasChanged) {
            // Put item into new list to replace origin list.
            threadPreviewList.clear()
            threadPreviewList.addAll(newList)
        }

        return messageHasChanged
    }

    internal fun updateThreadListContent(
        threadPreviewList: List<MessageThreadPreview>,
    ): Boolean {
        var messageHasChanged = false
        threadPreviewList.forEach {
            messageHasChanged = messageHasChanged or updateMessageList(it)
        }
        return messageHasChanged
    }

    companion object {
        internal fun updateThreadListSize(
            threadPreviewList: MutableList<MessageThreadPreview>,
            info: DataSourceInfo
        ) {
            val newList = ArrayList<MessageThreadPreview>()
            threadPreviewList.forEach {
                // Keep non-empty thread
                if (it.getTargetMessageCount(info) > 0) {
                    newList.add(it)
                }
            }

            // Put item into new list to replace origin list.
            threadPreviewList.clear()
            threadPreviewList.addAll(newList)
        }
    }

    fun updateMessageList(messageThreadPreview: MessageThreadPreview): Boolean {
        val totalList = messageThreadPreview.totalMessageList

        var hasChanged = false
        for (message in totalList) {
            if (mMessageIdList.contains(message.id)) {
                hasChanged = true
                message.mailboxId = mToMailboxId
            }
        }

        if (hasChanged) {
            // Recomputed only when at least one message in the thread moved.
            messageThreadPreview.update()
        }

        return hasChanged
    }
}
