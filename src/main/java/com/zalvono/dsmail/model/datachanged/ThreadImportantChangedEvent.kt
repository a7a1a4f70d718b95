/*
 * Sets the important flag on cached thread previews whose id is in a given list, so the cache can
 * show the change without reloading. The ids are copied once at construction, and updateThreadList
 * passes every preview to updateThread, reporting whether any matched.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent

class ThreadImportantChangedEvent(threadIdList: List<Long>, private val mImportant: Boolean) : CacheDataSetActionEvent() {

    private val mThreadList: ArrayList<Long> = ArrayList()

    init {
        mThreadList.addAll(threadIdList)
    }

    override fun updateThreadList(originalThreadList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo): Boolean {
        var hasChanged = false
        for (thread in originalThreadList) {
            // The non-short-circuit `or` makes updateThread run on every preview even after a
            // match; `||` would skip the rest.
            hasChanged = hasChanged or updateThread(thread)
        }
        return hasChanged
    }

    fun updateThread(messageThreadPreview: MessageThreadPreview): Boolean {
        val id = messageThreadPreview.id
        // A match counts as a change even if the flag already had that value.
        if (mThreadList.contains(id)) {
            messageThreadPreview.isImportant = mImportant
            return true
        }
        return false
    }
}
