/*
 * Replaces the in-place edit with a refresh. A mailbox data set whose id matches is refreshed
 * through its controller, and other data sets are left alone. updateThreadList always reports no
 * change.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

/**
 * Refreshes the data set of a specific mailbox.
 */
class MailboxChangedEvent(private val mMailboxId: Int) : CacheDataSetActionEvent() {
    override fun updateDataSet(dataSetController: DataSetController) {
        val info = dataSetController.dataSourceInfo
        if (info.isForMailbox) {
            if (info.mailboxId == mMailboxId) {
                dataSetController.refresh()
            }
        }
    }

    override fun updateThreadList(
        threadPreviewList: MutableList<MessageThreadPreview>,
        dataSourceInfo: DataSourceInfo
    ): Boolean {
        return false
    }

}
