/*
 * Runs the remote sync and undo works that a SyncAction produces, serialized on a single-thread
 * executor. The caller's optional handler is wrapped in a decorator, and each callback first calls
 * the base handler. On success it requests a mailbox or label refresh when the action may change
 * unread counts. On failure it can hand the action to the background sync manager, marked as an
 * undo or not, for a later attempt.
 */
package com.zalvono.dsmail.util.request

import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.sync.SyncAction
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.DecoratorRequestStatusHandler
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import java.util.concurrent.Executors

object SyncActionRequestHelper {
    /**
     * One thread keeps actions and undos in submission order, so an undo queued after its action
     * runs after it.
     */
    private val SYNC_ACTION_EXECUTOR = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun requestSyncActionWork(syncAction: SyncAction, addToBackgroundSyncOnFail: Boolean, workStatusHandler: WorkStatusHandler<Unit>?) {
        val work = syncAction.generateRemoteSyncWork(workEnvironment)
        val handler = getHandlerForSyncAction(syncAction, addToBackgroundSyncOnFail, false, workStatusHandler)
        CoroutineWorkExecutorFactory.generateWorkTask(work, handler).executeOnExecutor(SYNC_ACTION_EXECUTOR)
    }

    @JvmStatic
    fun requestUndoSyncActionWork(syncAction: SyncAction) {
        // When the action has no remote undo work, nothing is scheduled.
        val work = syncAction.generateRemoteUndoSyncWork(workEnvironment) ?: return
        // Undos always fall back to background sync on failure and are flagged with isUndo true.
        val handler = getHandlerForSyncAction(syncAction, true, true, null)
        CoroutineWorkExecutorFactory.generateWorkTask(work, handler).executeOnExecutor(SYNC_ACTION_EXECUTOR)
    }

    private val workEnvironment: WorkEnvironment
        get() = StatusManager.getMailWorkEnvironmentInstance()

    private fun getHandlerForSyncAction(syncAction: SyncAction,
                                        addToBackgroundSyncOnFail: Boolean, isUndo: Boolean,
                                        workStatusHandler: WorkStatusHandler<Unit>?): WorkStatusHandler<Unit> {
        return object : DecoratorRequestStatusHandler<Unit>(workStatusHandler) {

            override fun onPostResult(data: Unit) {
                super.onPostResult(data)
                // The two checks are independent, so one action can trigger both a mailbox refresh
                // and a label refresh.
                if (syncAction.mayAffectMailboxUnReadCount()) {
                    MailboxRequestHelper.requestToFetchMailbox()
                }
                if (syncAction.mayAffectLabelUnReadCount()) {
                    LabelRequestHelper.requestToFetchLabel()
                }
            }

            override fun onPostException(exception: Exception) {
                super.onPostException(exception)
                // Failed actions are queued for a later background sync
                if (addToBackgroundSyncOnFail) {
                    // The isUndo flag goes with the action, so the queued retry keeps the
                    // direction it had here.
                    StatusManager.getBackgroundSyncManagerInstance().addAction(syncAction, isUndo)
                }
            }
        }
    }

}
