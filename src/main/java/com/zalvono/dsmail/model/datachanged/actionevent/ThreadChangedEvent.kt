package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

/**
 * Notify UI that we have something need to update via [.updateThreadList].
 *
 */
class ThreadChangedEvent(val thread: MessageThreadPreview) : CacheDataSetActionEvent() {

    override fun updateThreadList(
            threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo): Boolean {
        var shouldUpdateList = false

        // copy of the list with the matching thread replaced by the new one
        val newList = ArrayList(threadPreviewList).map {
            // Every element with a matching id is replaced, so duplicates all receive the new
            // thread.
            if (it.id == thread.id) {
                shouldUpdateList = true
                thread
            } else
                it
        }

        // Contents are swapped in place because the caller keeps using this same list object; with
        // no match it stays untouched.
        if (shouldUpdateList) {
            threadPreviewList.clear()
            threadPreviewList.addAll(newList)
        }

        return shouldUpdateList
    }
}
