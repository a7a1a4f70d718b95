/*
 * Applies a label change to chosen thread previews, then, for label-based data sources, drops
 * previews that no longer carry that source's label. updateThread rewrites the labels, and the
 * companion size step is shared with the undo event.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadLabelChangedEvent(private val threadIdList: List<Long>,
                              private val toBeAddedLabelIdList: List<Int>,
                              private val toBeRemovedLabelIdList: List<Int>) : UndoAbleEvent() {

	/**
	 * Resolved once at construction through the label manager, not on each updateThread call.
	 */
	private val toBeAddedLabelList: List<Label> = App.getInstance().userComponent.labelManager().convertLabelIdListToLabelList(toBeAddedLabelIdList)

	override fun updateThread(messageThreadPreview: MessageThreadPreview): Boolean {
		val shouldUpdate = threadIdList.contains(messageThreadPreview.id)
		if (shouldUpdate) {
			// Stripping both added and removed ids first keeps added labels from appearing twice;
			// e.g. labels [1,2] with add [2] and remove [1] filter to [] and end as [2].
			messageThreadPreview.setLabelList(messageThreadPreview.labelList
					.filter { it.id !in toBeAddedLabelIdList && it.id !in toBeRemovedLabelIdList } + toBeAddedLabelList)
		}
		return shouldUpdate
	}

	override fun updateThreadListSize(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo) {
		Companion.updateThreadListSize(threadPreviewList, dataSourceInfo)
	}

	companion object {
		internal fun updateThreadListSize(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo) {
			// Only label-backed sources shrink; other sources keep every preview.
			if (dataSourceInfo.isForLabelOrLabelFilter) {
				val labelId = dataSourceInfo.labelId
				threadPreviewList.retainAll { preview ->
					preview.labelList.any {
						it.id == labelId
					}
				}
			}

		}
	}
}
