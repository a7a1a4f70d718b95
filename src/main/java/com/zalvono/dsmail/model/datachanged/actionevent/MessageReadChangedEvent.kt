/*
 * Sets the read state on the given messages across every cached thread. It reports whether any
 * thread changed, which decides whether the base class stores the list.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

/**
 * Notify UI that we have something need to update via [.updateThreadList].
 *
 */
class MessageReadChangedEvent(
        val messageIds: List<Long>,
        val isRead: Boolean
) : CacheDataSetActionEvent() {

    override fun updateThreadList(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo): Boolean {
        var result = false
        for (thread in threadPreviewList) {
            // The non-short-circuit or updates every thread, even after an earlier one returned
            // true.
            result = result or updateThread(thread)
        }

        return result
    }

    private fun updateThread(threadPreview: MessageThreadPreview): Boolean {
        return threadPreview.updateMessages(messageIds) { it.isRead = isRead }
    }
}
