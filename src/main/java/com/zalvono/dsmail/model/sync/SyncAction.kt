package com.zalvono.dsmail.model.sync

import android.content.Context
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

abstract class SyncAction {
    @Transient
    private val timeStamp: Long = System.currentTimeMillis()

    @Transient
    var errorCount = 0
        private set

    @Transient
    private var mUndoNeedUiUpdate = false

    @Transient
    private val mActionInfo =
        ActionInfo()

    /**
     * Not transient, unlike the state above, so it is serialized together with the subclass
     * fields.
     */
    private var undoEnabled = false

    fun needUiUpdateForUndo(): Boolean {
        return mUndoNeedUiUpdate
    }

    fun setNeedUiUpdateForUndo(msg: Boolean) {
        mUndoNeedUiUpdate = msg
    }

    /**
     * Local UI & cache data changed, need generate one new event to notify view change.
     */
    protected abstract fun generateDataChangedEvent(): CacheDataSetActionEvent

    protected abstract fun generateUndoDataChangedEvent(): BaseDataChangedEvent?

    abstract fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *>
    abstract fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *>?

    /**
     * Modify local DB, and maybe local cache.
     *
     * @param context
     */
    protected abstract fun doLocalSync(context: Context)

    protected abstract fun undoLocalSync(context: Context)

    fun getTimeStamp(): Long {
        return timeStamp
    }

    val undoDataChangedEvent: BaseDataChangedEvent?
        get() = generateUndoDataChangedEvent()

    val dataChangedEvent: CacheDataSetActionEvent
        get() {
            val event = generateDataChangedEvent()
            // Tells views whether the thread list must be refreshed for undo. It is false until
            // enableUndo is called.
            event.shouldUpdateThreadListForUndo = undoEnabled
            return event
        }

    /**
     * Indicate whether calling [.doLocalSync] will affect mail box unread count.
     */
    abstract fun mayAffectMailboxUnReadCount(): Boolean

    /**
     * Indicate whether calling [.doLocalSync] will affect label unread count.
     */
    abstract fun mayAffectLabelUnReadCount(): Boolean

    /**
     * Do modify local DB to make local cache contents match normal cases.
     *
     * @param context
     */
    @JvmOverloads
    fun triggerLocalSync(context: Context, coroutineDispatcher: CoroutineDispatcher = LOCAL_SYNC_EXECUTOR_DISPATCHER) {
        // Returns at once without waiting. The pool has one thread, so a later triggerLocalUndo
        // runs after this sync.
        GlobalScope.launch(coroutineDispatcher) {
            doLocalSync(context)
        }
    }

    /**
     * Do modify local DB to undo the previous local sync.
     *
     * @param context
     */
    @JvmOverloads
    fun triggerLocalUndo(context: Context, coroutineDispatcher: CoroutineDispatcher = LOCAL_SYNC_EXECUTOR_DISPATCHER) {
        GlobalScope.launch(coroutineDispatcher) {
            undoLocalSync(context)
        }
    }

    fun increaseErrorCount() {
        errorCount++
    }

    /**
     * Whichever of enableUndo and setToShowMessage runs last sets the type and description, but
     * undoEnabled stays true once set.
     */
    fun enableUndo(resIdUndoDescription: Int) {
        undoEnabled = true
        mActionInfo.mType = ActionInfo.TYPE.MESSAGE_UNDO
        mActionInfo.mResIdDescription = resIdUndoDescription
    }

    fun getResIdDescription(): Int {
        return mActionInfo.mResIdDescription
    }

    fun getActionType(): ActionInfo.TYPE {
        return mActionInfo.mType
    }

    fun setToShowMessage(resIdDescription: Int) {
        mActionInfo.mType = ActionInfo.TYPE.MESSAGE
        mActionInfo.mResIdDescription = resIdDescription
    }

    class ActionInfo {
        enum class TYPE {
            NONE, MESSAGE_UNDO, MESSAGE
        }

        var mType = TYPE.NONE
        var mResIdDescription = 0
    }

    companion object {
        /**
         * Indicate the max number of local sync threads.
         */
        private const val MAX_LOCAL_SYNC_THREADS_NUMBER = 1

        /**
         * To execute local sync in background thread.
         */
        private val LOCAL_SYNC_EXECUTOR_DISPATCHER: ExecutorCoroutineDispatcher =
            Executors.newFixedThreadPool(MAX_LOCAL_SYNC_THREADS_NUMBER).asCoroutineDispatcher()
    }
}
