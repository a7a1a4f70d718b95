/*
 * Reloads the data set when the given mailbox changes, replacing the base class's in-place list
 * edit.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class MailboxChangedEvent(private val mailboxId: Int) : CacheDataSetActionEvent() {

    override fun updateDataSet(dataSetController: DataSetController) {
        val dataSourceInfo = dataSetController.dataSourceInfo
        // Refreshes only when the current source is that mailbox or a filter of it. Otherwise
        // nothing happens, not even clearing the undo list.
        if (dataSourceInfo.isForMailboxOrMailboxFilter && dataSourceInfo.mailboxId == mailboxId) {
            dataSetController.refresh()
        }
    }

    override fun updateThreadList(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo): Boolean {
        return false
    }


}
