/*
 * Undoes a thread move by turning each entry of the mailbox-to-message-ids map into a
 * MessageMailboxSetEvent, using those delegates to patch the preview list and undoCacheDataSet to
 * restore the data set.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadUndoMoveEvent(originalMailboxToMessageList: Map<Int, List<Long>>) : CacheDataSetActionEvent() {

    @Transient
    private val mDelegateEventList: MutableList<MessageMailboxSetEvent>

    init {

        val list = originalMailboxToMessageList.entries.map { (key, value) ->
            MessageMailboxSetEvent(value, key)
        }
        mDelegateEventList = ArrayList(list)
    }

    override fun updateThreadList(
        threadPreviewList: MutableList<MessageThreadPreview>,
        dataSourceInfo: DataSourceInfo,
    ): Boolean {
        // Every delegate runs even after an earlier one reports a change, because `or` does not
        // short-circuit. The result is true if any delegate changed the list, and false when the
        // map is empty.
        return mDelegateEventList.fold(false) { acc, delegateEvent ->
            acc or delegateEvent.updateThreadList(threadPreviewList, dataSourceInfo)
        }
    }

    override fun updateDataSet(dataSetController: DataSetController) {
        undoCacheDataSet(dataSetController)
    }
}
