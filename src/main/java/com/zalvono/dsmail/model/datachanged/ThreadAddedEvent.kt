/*
 * Appends the given thread preview to the cached thread list, but only for draft data sources;
 * other sources keep their list and report no change.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadAddedEvent(
        private val mMessageThreadPreview: MessageThreadPreview
) : CacheDataSetActionEvent() {

    override fun updateThreadList(
            threadPreviewList: MutableList<MessageThreadPreview>,
            dataSourceInfo: DataSourceInfo
    ): Boolean {
        return if (dataSourceInfo.isForDraft) {
            threadPreviewList.add(mMessageThreadPreview)
            true

        } else
            false
    }
}
