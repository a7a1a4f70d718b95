/*
 * Drops moved threads from a cached thread list when its data source would no longer show them
 * once they reach the target mailbox. updateThreadList asks isThreadMayDisappear first. If that is
 * false, the list stays as it is and no change is reported; otherwise the listed threads are
 * removed and the rest keep their order.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadMovedEvent(
        threadIdList: List<Long>,
        private val mTargetMailboxId: Int
) : CacheDataSetActionEvent() {

    private val mThreadList = ArrayList<Long>()

    init {
        mThreadList.addAll(threadIdList)
    }

    override fun updateThreadList(
            threadPreviewList: MutableList<MessageThreadPreview>,
            dataSourceInfo: DataSourceInfo
    ): Boolean {
        val remainedThreadList = ArrayList<MessageThreadPreview>()
        val threadMayDisappear = isThreadMayDisappear(dataSourceInfo)

        var changed = false
        if (threadMayDisappear) {
            for (currentThread in threadPreviewList) {
                if (mThreadList.contains(currentThread.id)) {
                    changed = true
                } else {
                    remainedThreadList.add(currentThread)
                }
            }

            if (changed) {
                threadPreviewList.clear()
                threadPreviewList.addAll(remainedThreadList)
            }
        }
        return changed
    }

    /**
     * True if any one rule hits, e.g. moving to mailbox 4 while viewing mailbox 2 hits the mailbox
     * rule; a search only counts when it is restricted to a mailbox.
     */
    private fun isThreadMayDisappear(dataSourceInfo: DataSourceInfo): Boolean {
        // -6: trash mailbox
        val disappearBecauseOfTrash = (mTargetMailboxId == -6
                && !dataSourceInfo.isForTrash)

        // -5: junk mailbox
        val disappearBecauseOfJunk = (mTargetMailboxId == -5
                && !dataSourceInfo.isForJunk)

        // A plain mailbox view loses a thread moved to any other mailbox id.
        val disappearBecauseOfMailbox = (dataSourceInfo.isForMailbox
                && dataSourceInfo.mailboxId != mTargetMailboxId)

        val disappearBecauseOfSearch = (dataSourceInfo.isForSearch
                && dataSourceInfo.searchCondition.run {
            isWithMailbox && mailboxId != mTargetMailboxId
        })

        return disappearBecauseOfTrash ||
                disappearBecauseOfJunk ||
                disappearBecauseOfMailbox ||
                disappearBecauseOfSearch
    }
}
