/*
 * Removes threads with any of the given ids from a cached thread list, whatever the data source;
 * either one id or a list can be supplied.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadDeletedEvent : CacheDataSetActionEvent {
    private val mThreadList = ArrayList<Long>()

    constructor(threadId: Long) : super() {
        mThreadList.add(threadId)
    }

    constructor(threadIdList: List<Long>) : super() {
        mThreadList.addAll(threadIdList)
    }

    override fun updateThreadList(
            threadPreviewList: MutableList<MessageThreadPreview>,
            dataSourceInfo: DataSourceInfo
    ): Boolean {
        val remainedThreadList = ArrayList<MessageThreadPreview>()
        var changed = false
        // Survivors keep their order, e.g. ids {2} on [1, 2, 3] leave [1, 3]; the list is
        // rewritten only when something was dropped.
        for (currentThread in threadPreviewList) {
            if (mThreadList.contains(currentThread.id)) {
                changed = true
                continue
            }
            remainedThreadList.add(currentThread)
        }

        if (changed) {
            threadPreviewList.clear()
            threadPreviewList.addAll(remainedThreadList)
        }
        return changed
    }
}
