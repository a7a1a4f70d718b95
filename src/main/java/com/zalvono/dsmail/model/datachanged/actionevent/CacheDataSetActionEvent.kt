/*
 * Applies a subclass's list edit to the controller's cached threads. It then stores the new list
 * and total count, and hands the dropped threads to undo.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent

/**
 * Updates the cached data set in place and keeps the removed threads for undo.
 */
abstract class CacheDataSetActionEvent : BaseDataChangedEvent() {
    override fun updateDataSet(dataSetController: DataSetController) {
        val threadPreviewList = dataSetController.queryDataSet().threadList
        // The snapshot is taken before the edit so the threads removed by it can be found
        // afterwards.
        val removedThreadPreviews = ArrayList(threadPreviewList)

        val dataSourceInfo = dataSetController.dataSourceInfo
        val oldTotalCount = dataSetController.queryTotalCount()
        val prevSize = threadPreviewList.size

        if (updateThreadList(threadPreviewList, dataSourceInfo)) {
            // The total shifts by the list's size change: a total of 50 with 10 threads shrinking
            // to 8 gives 48.
            val newTotalCount = oldTotalCount + (threadPreviewList.size - prevSize)
            dataSetController.updateDataSetForActionEvent(threadPreviewList, newTotalCount)
            removedThreadPreviews.removeAll(threadPreviewList)

            if (shouldUpdateThreadListForUndo) {
                dataSetController.setMessageThreadListForUndo(removedThreadPreviews)
            }
        } else {
            // An unchanged list leaves nothing to undo, so any stored undo list is cleared.
            dataSetController.clearMessageThreadListForUndo()
        }
    }
}
