/*
 * Base for events after which a thread may stop matching the current data source. Its size update
 * delegates to the companion helper, so threads whose target-type message count falls to zero
 * leave the list.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

abstract class BaseMessageMayDisappearEvent : UndoAbleEvent() {
    override fun updateThreadListSize(
        threadPreviewList: MutableList<MessageThreadPreview>,
        dataSourceInfo: DataSourceInfo
    ) {
        Companion.updateThreadListSize(threadPreviewList, dataSourceInfo)
    }

    companion object {
        /**
         * Removes threads that no longer contain any message of the data source's target type.
         */
        internal fun updateThreadListSize(
            threadPreviewList: MutableList<MessageThreadPreview>,
            dataSourceInfo: DataSourceInfo
        ) {
            // retainAll edits the caller's list in place, and an empty list stays empty.
            threadPreviewList.retainAll { thread ->
                thread.getTargetTypeMessageCount(dataSourceInfo) > 0
            }
        }
    }
}
