/*
 * Applies a label add/remove to cached threads and prunes label views. Label ids to add are
 * resolved to Label objects once, at construction, through the app's label manager, while removal
 * ids stay as plain ids. updateThreadList rewrites the labels on each listed thread via
 * updateThread. Then, when the source is a label view, it drops threads that no longer carry that
 * label.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadLabelChangedEvent(
        threadIdList: List<Long>,
        toBeAddedLabelIdList: List<Int>,
        toBeRemovedLabelIdList: List<Int>
) : CacheDataSetActionEvent() {

    private val mThreadList = ArrayList<Long>()
    /**
     * Label objects resolved from the to-be-added ids; these are what updateThread appends.
     */
    private val mAddedLabelList: MutableList<Label> = ArrayList()
    private val mToBeAddedLabelList: MutableList<Int> = ArrayList()
    private val mToBeRemovedLabelList: MutableList<Int>

    init {
        val labelManager = App.getInstance().userComponent.labelManager()
        val addedLabelList = labelManager.convertLabelIdListToLabelList(toBeAddedLabelIdList)

        mThreadList.addAll(threadIdList)
        mAddedLabelList.addAll(addedLabelList)
        mToBeAddedLabelList.addAll(toBeAddedLabelIdList)
        mToBeRemovedLabelList = ArrayList(toBeRemovedLabelIdList)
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
            // Runs over all threads, not only the edited ones, and counts as a change only when
            // the list shrinks.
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

    fun updateThread(messageThreadPreview: MessageThreadPreview): Boolean {
        val threadId = messageThreadPreview.id
        if (mThreadList.contains(threadId)) {
            val labelList = ArrayList<Label>()
            // copy the labels that are not to be added or removed
            for (label in messageThreadPreview.labelList) {
                val labelId = label.id
                if (!mToBeAddedLabelList.contains(labelId)) {
                    if (!mToBeRemovedLabelList.contains(labelId)) {
                        labelList.add(label)
                    }
                }
            }
            // add the to-be-added labels
            labelList.addAll(mAddedLabelList)

            // Added labels already on the thread were skipped above and re-appended, so each
            // appears once at the end: labels [1, 2, 3] with add [2, 4] and remove [3] give [1, 2,
            // 4] when both added ids resolve.
            messageThreadPreview.setLabelList(labelList)
            return true
        }
        return false
    }
}
