/*
 * Sets the star state on the given messages across every cached thread. The result tells the base
 * class whether to store the list and the undo data.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

/**
 * Notify UI that we have something need to update via [.updateThreadList].
 *
 */
class MessageStarChangedEvent(val messageIds: List<Long>, val isForStar: Boolean) : CacheDataSetActionEvent() {

    override fun updateThreadList(threadPreviewList: MutableList<MessageThreadPreview>,
                                  dataSourceInfo: DataSourceInfo): Boolean {
        var result = false
        for (thread in threadPreviewList) {
            result = result or updateThread(thread)
        }

        return result
    }

    /**
     * Public, so callers can apply the star change to one thread alone.
     */
    fun updateThread(threadPreview: MessageThreadPreview): Boolean {
        return threadPreview.updateMessages(messageIds) { it.isStarred = isForStar }
    }
}
