/*
 * Labels a set of threads with one batch of added and removed label ids, and keeps what is needed
 * to reverse it. At construction it compares each thread's current labels with the requested
 * change, keeps a per-thread delta keyed by thread id for undo, and hands the same delta to a
 * filter-table helper. Forward sync applies the batch lists to every thread, while undo replays
 * each thread's own delta, so threads that needed no change are left alone on undo. Gson persists
 * the SerializedName fields and skips the Transient ones.
 */
package com.zalvono.dsmail.model.sync

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadLabelChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadLabelChangedInfo
import com.zalvono.dsmail.model.datachanged.undo.ThreadUndoLabelChangedEvent
import com.zalvono.dsmail.model.work.thread.ThreadChangeLabelWork
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.SimpleCompoundWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadChangeLabelAction private constructor(
        threadList: List<MessageThreadPreview>,
        toBeAddedLabelIdList: List<Int>,
        toBeRemovedLabelIdList: List<Int>
) : SyncAction(), IfThreadIdListAction {

    /**
     * Taken from the previews before init runs, so this holds every requested thread, including
     * ones whose labels will not change.
     */
    @SerializedName("id_list")
    private val mThreadIdList: List<Long> = threadList.map { it.id }
    /**
     * Per-thread delta for undo, filled once in init; Transient keeps Gson from writing it.
     */
    @Transient
    private val mFutureToOriginalThreadLabelMap: HashMap<Long, ThreadLabelChangedInfo> = HashMap()
    /**
     * Copied so later edits to the caller's list do not change the action; getRawRecoveryData
     * reads this and the removal list, so both must stay declared above the init block.
     */
    @SerializedName("to_be_added_label_id_list")
    private val mToBeAddedLabelIdList: List<Int> = ArrayList(toBeAddedLabelIdList)
    @SerializedName("to_be_removed_label_id_list")
    private val mToBeRemovedLabelIdList: List<Int> = ArrayList(toBeRemovedLabelIdList)

    @Transient
    private val dbFilterTableAction: DbFilterTableChangeLabelAction

    /**
     * Runs after the property initializers above, so the label lists are already set when
     * getRawRecoveryData reads them; if two previews share an id, toMap keeps the later one's
     * delta.
     */
    init {
        val rawRecoveryData = getRawRecoveryData(threadList)
        val map = rawRecoveryData.map { entry -> entry.key.id to entry.value}.toMap()
        mFutureToOriginalThreadLabelMap.putAll(map)

        // The filter-table helper receives the preview-keyed delta rather than the id-keyed copy.
        dbFilterTableAction = DbFilterTableChangeLabelAction.generateInstance(threadList, toBeAddedLabelIdList, toBeRemovedLabelIdList, rawRecoveryData)
    }

    // Only threads whose label set actually changes get an entry.
    private fun getRawRecoveryData(threadList: List<MessageThreadPreview>): Map<MessageThreadPreview, ThreadLabelChangedInfo> {
        // Insertion order follows threadList.
        val map = LinkedHashMap<MessageThreadPreview, ThreadLabelChangedInfo>()

        threadList.forEach {
            val originalLabelIdList = it.labelList.map { it.id }
            // List minus drops every occurrence of the subtracted ids, so an id in both batch
            // lists ends up removed. Example: labels [1,2], add [3], remove [2] gives target
            // [1,3], hence removed [2] and added [3]; labels [1,3] with add [3] and nothing
            // removed gives no difference and no entry.
            val targetLabelIdList = originalLabelIdList + mToBeAddedLabelIdList - mToBeRemovedLabelIdList

            // Comparing against sets ignores the duplicate that an already-present added label
            // leaves in the target.
            val toBeRemovedLabelIdList = originalLabelIdList - targetLabelIdList.toSet()
            val toBeAddedLabelIdList = targetLabelIdList - originalLabelIdList.toSet()
            if (toBeAddedLabelIdList.isNotEmpty() || toBeRemovedLabelIdList.isNotEmpty()) {
                // ThreadLabelChangedInfo is given the removed ids first and the added ids second.
                map[it] = ThreadLabelChangedInfo(toBeRemovedLabelIdList, toBeAddedLabelIdList)
            }
        }
        return map
    }

    override fun getThreadIdList(): List<Long> {
        return mThreadIdList
    }

    /**
     * The event carries the full batch lists for all requested threads, not the filtered
     * per-thread deltas.
     */
    override fun generateDataChangedEvent(): CacheDataSetActionEvent {
        return ThreadLabelChangedEvent(mThreadIdList, mToBeAddedLabelIdList, mToBeRemovedLabelIdList)
    }

    override fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        return ThreadChangeLabelWork(workEnvironment, mThreadIdList, mToBeAddedLabelIdList, mToBeRemovedLabelIdList)
    }

    /**
     * Removal runs after addition, matching getRawRecoveryData, where an id in both lists counts
     * as removed; the filter table is updated last.
     */
    override fun doLocalSync(context: Context) {
        ThreadUtils.addLabels(context, mThreadIdList, mToBeAddedLabelIdList)
        ThreadUtils.removeLabels(context, mThreadIdList, mToBeRemovedLabelIdList)
        dbFilterTableAction.localSyncToFilterTable()
    }

    override fun generateUndoDataChangedEvent(): BaseDataChangedEvent {
        // toMap takes a snapshot, so the event does not share the action's mutable map.
        val map = mFutureToOriginalThreadLabelMap.toMap()
        return ThreadUndoLabelChangedEvent(map)
    }

    override fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        // Each thread's delta can differ, so every changed thread gets its own single-id work, all
        // wrapped in one compound work; with no changed threads the compound is empty.
        val innerWorkList = ArrayList<ThreadChangeLabelWork>(mFutureToOriginalThreadLabelMap.size)
        mFutureToOriginalThreadLabelMap.forEach { entry ->
            val (threadId, labelChangedInfo) = entry
            val toBeAddedLabelIdList = labelChangedInfo.toBeAddedLabelIdList
            val toBeRemovedLabelIdList = labelChangedInfo.toBeRemovedLabelIdList
            innerWorkList.add(ThreadChangeLabelWork(workEnvironment, listOf(threadId), toBeAddedLabelIdList, toBeRemovedLabelIdList))
        }
        return SimpleCompoundWork(workEnvironment, innerWorkList)
    }

    /**
     * Mirrors generateRemoteUndoSyncWork thread by thread, then reverts the filter table; threads
     * without an entry are not touched.
     */
    override fun undoLocalSync(context: Context) {
        mFutureToOriginalThreadLabelMap.forEach { entry ->
            val (threadId, labelChangedInfo) = entry
            val toBeAddedLabelIdList = labelChangedInfo.toBeAddedLabelIdList
            val toBeRemovedLabelIdList = labelChangedInfo.toBeRemovedLabelIdList

            ThreadUtils.addLabels(context, listOf(threadId), toBeAddedLabelIdList)
            ThreadUtils.removeLabels(context, listOf(threadId), toBeRemovedLabelIdList)
        }
        dbFilterTableAction.undoLocalSyncToFilterTable()
    }

    /**
     * Label changes report an effect on label unread counts but not on mailbox counts.
     */
    override fun mayAffectLabelUnReadCount(): Boolean {
        return true
    }

    override fun mayAffectMailboxUnReadCount(): Boolean {
        return false
    }

    companion object {
        fun generateInstance(
                threadList: List<MessageThreadPreview>,
                toBeAddedLabelIdList: List<Int>,
                toBeRemovedLabelIdList: List<Int>
        ): ThreadChangeLabelAction {
            return ThreadChangeLabelAction(threadList, toBeAddedLabelIdList, toBeRemovedLabelIdList)
        }

        /**
         * Convenience for removing one label with nothing added.
         */
        fun generateInstanceForRemoveLabel(
                threadList: List<MessageThreadPreview>,
                toBeRemovedLabelId: Int
        ): ThreadChangeLabelAction {
            return generateInstance(threadList, emptyList(), listOf(toBeRemovedLabelId))
        }
    }
}
