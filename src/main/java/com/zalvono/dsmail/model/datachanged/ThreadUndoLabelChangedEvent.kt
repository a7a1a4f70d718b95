/*
 * Reverts per-thread label changes held in a map keyed by thread id. updateDataSet goes to
 * undoCacheDataSet instead of the inherited path. updateThreadList rewrites labels on each thread
 * found in the map, then, for a label view, drops threads that no longer carry the viewed label.
 * Unlike ThreadLabelChangedEvent, labels are resolved per thread at update time, so each thread
 * has its own add and remove sets.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadUndoLabelChangedEvent(
        futureToOriginalThreadLabelMap: Map<Long, ThreadLabelChangedInfo>
) : CacheDataSetActionEvent() {

    /**
     * Copied into a HashMap, so later changes to the caller's map do not reach this event.
     */
    private val mFutureToOriginalThreadLabelMap = HashMap(futureToOriginalThreadLabelMap)

    override fun updateDataSet(dataSetController: DataSetController) {
        undoCacheDataSet(dataSetController)
    }

    override fun updateThreadList(
            threadPreviewList: MutableList<MessageThreadPreview>,
            dataSourceInfo: DataSourceInfo
    ): Boolean {
        var changed = false
        for (thread in threadPreviewList) {
            changed = changed or updateThread(thread)
        }

        if (dataSourceInfo.isForLabel) {
            val remainedThreadList = threadPreviewList.filter {
                it.labelList.any { label ->
                    label.id == dataSourceInfo.labelId
                }
            }

            if (threadPreviewList.size != remainedThreadList.size) {
                threadPreviewList.clear()
                threadPreviewList.addAll(remainedThreadList)
                changed = true
            }
        }

        return changed
    }

    private fun updateThread(messageThreadPreview: MessageThreadPreview): Boolean {
        // Fetched for every visited thread, though it is only used when the thread is in the map.
        val labelManager = App.getInstance().userComponent.labelManager()

        val threadId = messageThreadPreview.id
        val threadLabelChangedInfo = mFutureToOriginalThreadLabelMap[threadId]
        if (threadLabelChangedInfo != null) {
            val toBeAddedLabelIdList = threadLabelChangedInfo.toBeAddedLabelIdList
            val toBeRemovedLabelIdList = threadLabelChangedInfo.toBeRemovedLabelIdList
            val addedLabelList = labelManager.convertLabelIdListToLabelList(toBeAddedLabelIdList)

            val labelList = ArrayList<Label>()
            // copy the labels that are not to be added or removed
            for (label in messageThreadPreview.labelList) {
                val labelId = label.id
                if (!toBeAddedLabelIdList.contains(labelId)) {
                    if (!toBeRemovedLabelIdList.contains(labelId)) {
                        labelList.add(label)
                    }
                }
            }
            // add the to-be-added labels
            labelList.addAll(addedLabelList)

            // Added labels already present were skipped and re-appended, so each appears once at
            // the end: labels [5, 6] with add [6] and remove [5] end as [6] when 6 resolves.
            messageThreadPreview.setLabelList(labelList)
            return true
        }
        return false
    }
}
