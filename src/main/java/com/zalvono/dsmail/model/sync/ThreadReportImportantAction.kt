/*
 * Records a request to mark threads as important or not important, as a sync action that updates
 * the cache, the local store and the server. It keeps only the thread ids and the flag, under
 * their Gson field names. Each hook builds its event, work or local update from that same id list
 * and flag. Undo is not supported, so the undo hooks return null or do nothing.
 */
package com.zalvono.dsmail.model.sync

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.ThreadImportantChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent
import com.zalvono.dsmail.model.work.thread.ThreadReportImportantWork
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * The constructor is private, so instances come only through generateInstance.
 */
class ThreadReportImportantAction private constructor(threadList: List<MessageThreadPreview>, @SerializedName("is_important") private val mReportAsImportant: Boolean) : SyncAction() {

    @SerializedName("id_list")
    private val mThreadIdList: List<Long>

    override fun generateDataChangedEvent(): CacheDataSetActionEvent {
        return ThreadImportantChangedEvent(mThreadIdList, mReportAsImportant)
    }

    override fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        return ThreadReportImportantWork(workEnvironment, mThreadIdList, mReportAsImportant)
    }

    override fun doLocalSync(context: Context) {
        ThreadUtils.updateImportant(context, mThreadIdList, mReportAsImportant)
    }

    override fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *>? {
        // doesn't support undo.
        return null
    }

    override fun generateUndoDataChangedEvent(): CacheDataSetActionEvent? {
        // doesn't support undo.
        return null
    }

    override fun undoLocalSync(context: Context) {
        // doesn't support undo
    }

    /**
     * Changing the important flag is reported as able to change mailbox unread counts but not
     * label unread counts.
     */
    override fun mayAffectLabelUnReadCount(): Boolean {
        return false
    }

    override fun mayAffectMailboxUnReadCount(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun generateInstance(thread: MessageThreadPreview, reportAsImportant: Boolean): ThreadReportImportantAction {
            val threads = arrayListOf<MessageThreadPreview>()
            threads.add(thread)
            return generateInstance(threads, reportAsImportant)
        }

        fun generateInstance(threadList: List<MessageThreadPreview>, reportAsImportant: Boolean): ThreadReportImportantAction {
            return ThreadReportImportantAction(threadList, reportAsImportant)
        }
    }

    /**
     * Only the ids are kept as a field, so the preview objects are neither stored nor serialized
     * with the action.
     */
    init {
        mThreadIdList = threadList.map { it.id }
    }
}
