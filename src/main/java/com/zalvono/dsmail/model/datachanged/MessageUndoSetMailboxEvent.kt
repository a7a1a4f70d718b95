/*
 * Undoes mailbox moves by replaying a forward mailbox-set event for each original mailbox. The
 * constructor turns each map entry into a MessageMailboxSetEvent built from the entry's id list
 * and its key. updateThreadList and updateMessageList then run every delegate in turn, and
 * updateDataSet routes to undoCacheDataSet instead of the inherited path.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class MessageUndoSetMailboxEvent(
    originalMailboxToMessageList: Map<Int, List<Long>>
) : CacheDataSetActionEvent() {

    @Transient
    private val mDelegateEventList: List<MessageMailboxSetEvent>

    init {
        mDelegateEventList = originalMailboxToMessageList.map {
            MessageMailboxSetEvent(it.value, it.key)
        }
    }

    override fun updateDataSet(dataSetController: DataSetController) {
        undoCacheDataSet(dataSetController)
    }

    public override fun updateThreadList(
        threadPreviewList: MutableList<MessageThreadPreview>,
        dataSourceInfo: DataSourceInfo
    ): Boolean {
        var changed = false
        for (event in mDelegateEventList) {
            changed = changed or event.updateThreadListContent(threadPreviewList)
        }
        if (changed) {
            // The list size is recomputed once, after all delegates have run, and only if at least
            // one of them changed the list.
            MessageMailboxSetEvent.updateThreadListSize(threadPreviewList, dataSourceInfo)
        }
        return changed
    }

    fun updateMessageList(messageThreadPreview: MessageThreadPreview): Boolean {
        var changed = false
        for (event in mDelegateEventList) {
            changed = changed or event.updateMessageList(messageThreadPreview)
        }
        return changed
    }
}
