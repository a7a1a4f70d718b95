/*
 * Base for events that edit the cached thread list in place and shift the cached total by the
 * change in list size. updateDataSet queries the data set and lets the subclass's updateThreadList
 * mutate it. On a change it writes the list back and stores the dropped threads as the undo list;
 * otherwise it clears the undo list. Subclasses call undoCacheDataSet to re-add the stored
 * threads, run updateThreadList again, write back and clear the undo list.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

abstract class CacheDataSetActionEvent : IfDataChangedEvent {
    /**
     * When false, dropped threads are not stored, and any earlier undo list is left in place.
     */
    var shouldUpdateThreadListForUndo = true

    private fun replaceCacheDataSet(
        dataSetController: DataSetController,
        threadPreviewList: List<MessageThreadPreview>,
        totalMessageThreadCount: Int
    ) {
        dataSetController.updateDataSetForActionEvent(threadPreviewList, totalMessageThreadCount)
    }

    override fun updateDataSet(dataSetController: DataSetController) {
        val dataSet = dataSetController.queryDataSet()
        val threadList = dataSet.threadList
        // Copied before mutation so the dropped threads can be found by difference afterwards.
        val originThreadPreviewList = ArrayList(threadList)

        val info = dataSetController.dataSourceInfo
        val originTotalMessageThreadCount = dataSetController.queryTotalCount()
        val originSize = threadList.size

        if (updateThreadList(threadList, info)) {
            val newSize = threadList.size
            // Example: total 120 with 50 cached threads shrinking to 47 gives a new total of 117.
            replaceCacheDataSet(dataSetController, threadList, originTotalMessageThreadCount + (newSize - originSize))

            // Keep the removed threads for undo
            originThreadPreviewList.removeAll(threadList)
            if (shouldUpdateThreadListForUndo) {
                dataSetController.messageThreadListForUndo = originThreadPreviewList
            }
        } else {
            dataSetController.clearMessageThreadListForUndo()
        }
    }

    protected fun undoCacheDataSet(dataSetController: DataSetController) {
        val dataSet = dataSetController.queryDataSet()
        val threadList = dataSet.threadList
        val info = dataSetController.dataSourceInfo

        val originTotalMessageThreadCount = dataSetController.queryTotalCount()
        val originSize = threadList.size
        threadList.addAll(dataSetController.messageThreadListForUndo)

        // The return value is ignored; the list is written back and the undo list cleared either
        // way.
        updateThreadList(threadList, info)

        val newSize = threadList.size
        replaceCacheDataSet(dataSetController, threadList, originTotalMessageThreadCount + (newSize - originSize))

        dataSetController.clearMessageThreadListForUndo()
    }

    protected abstract fun updateThreadList(
        threadPreviewList: MutableList<MessageThreadPreview>,
        dataSourceInfo: DataSourceInfo
    ): Boolean
}
