/*
 * Appends a locally created draft thread to the cached list, but only when the data source shows
 * drafts.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

/**
 * Notify UI that we have something need to update via [.updateThreadList].
 *
 */
class LocalDraftAddedEvent(
        private val localDraftThread: MessageThreadPreview) : CacheDataSetActionEvent() {

    override fun updateThreadList(
        threadPreviewList: MutableList<MessageThreadPreview>,
        dataSourceInfo: DataSourceInfo
    ): Boolean {
        return if (dataSourceInfo.isForDraft) {
            threadPreviewList.add(localDraftThread)
            true
        } else {
            // Returning false makes the base class clear the undo list instead of storing a new
            // list.
            false
        }
    }
}
