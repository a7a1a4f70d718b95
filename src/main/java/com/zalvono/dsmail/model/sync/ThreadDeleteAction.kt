/*
 * Deletes a list of threads, locally through ThreadUtils and remotely through ThreadDeleteWork,
 * and announces it with a ThreadDeletedEvent. Only the copied thread ids are kept and serialized.
 * The action cannot be undone: both undo generators return null and undoLocalSync does nothing.
 */
package com.zalvono.dsmail.model.sync

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadDeletedEvent
import com.zalvono.dsmail.model.work.thread.ThreadDeleteWork
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadDeleteAction private constructor(idList: List<Long>) : SyncAction() {

    /**
     * Copied from the caller's list, so later changes to it do not alter the action.
     */
    @SerializedName("id_list")
    private val mIdList: List<Long> = ArrayList(idList)

    override fun generateDataChangedEvent(): CacheDataSetActionEvent {
        return ThreadDeletedEvent(mIdList)
    }

    override fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        return ThreadDeleteWork(workEnvironment, mIdList)
    }

    override fun doLocalSync(context: Context) {
        ThreadUtils.deleteThread(context, mIdList)
    }

    /**
     * Null means there is no undo event; the remote undo below returns null the same way.
     */
    override fun generateUndoDataChangedEvent(): BaseDataChangedEvent? {
        return null
    }

    override fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *>? {
        return null
    }

    override fun undoLocalSync(context: Context) {

    }

    /**
     * Deleting threads is reported as affecting both label and mailbox unread counts.
     */
    override fun mayAffectLabelUnReadCount(): Boolean {
        return true
    }

    override fun mayAffectMailboxUnReadCount(): Boolean {
        return true
    }

    companion object {
        /**
         * The single-thread form wraps the thread in a one-element list and reuses the list form.
         */
        fun generateInstance(thread: MessageThreadPreview): ThreadDeleteAction {
            return generateInstance(listOf(thread))
        }

        fun generateInstance(threadList: List<MessageThreadPreview>): ThreadDeleteAction {
            val list = threadList.map { it.id }
            return ThreadDeleteAction(list)
        }
    }
}
