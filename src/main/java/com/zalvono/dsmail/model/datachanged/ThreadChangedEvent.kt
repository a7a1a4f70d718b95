/*
 * Swaps an updated thread preview into a cached draft thread list by id, and leaves non-draft
 * lists untouched.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadChangedEvent(
        messageThreadPreview: MessageThreadPreview
) : CacheDataSetActionEvent() {

    val thread: MessageThreadPreview

    init {
        this.thread = messageThreadPreview
    }

    override fun updateThreadList(
            threadPreviewList: MutableList<MessageThreadPreview>,
            dataSourceInfo: DataSourceInfo
    ): Boolean {
        return if (dataSourceInfo.isForDraft) {
            // Entries with the same id are replaced in place, e.g. ids [3, 7] with thread 7 give
            // [3, new 7]; true is returned even when nothing matched.
            val updatedList = threadPreviewList.map {
                if (it.id == thread.id) {
                    thread
                } else {
                    it
                }
            }
            threadPreviewList.clear()
            threadPreviewList.addAll(updatedList)
            true
        } else {
            false
        }
    }
}
