/*
 * Turns a list of sync actions into remote request works, runs them as one compound work, and
 * collects the actions whose works failed. Each action carries a Boolean that picks its undo work
 * or its normal work. onPrepareRequestWorkList fills mWorkActionList in the same order as the
 * works it returns, so onHandleResponse can pair each work with its action by index. An exception
 * passed to setException marks every action as failed. Callers read failedActionList after the
 * work has run.
 */
package com.zalvono.dsmail.model.work

import android.util.Pair
import com.zalvono.dsmail.model.sync.SyncAction
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class BackgroundActionWork(workEnvironment: WorkEnvironment, syncActionList: List<Pair<SyncAction, Boolean>>) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    /**
     * A copy of the caller's list, so later changes to that list do not alter this work.
     */
    private val mSyncActionList: MutableList<Pair<SyncAction, Boolean>> = ArrayList(syncActionList)
    private val mFailedActionList: MutableList<Pair<SyncAction, Boolean>> = ArrayList()
    /**
     * Holds only the actions that produced a work, in request order, so entry i belongs to
     * workList[i].
     */
    private val mWorkActionList: MutableList<Pair<SyncAction, Boolean>> = ArrayList()

    override fun onPrepareRequestWorkList(): MutableList<AbstractApiRequestWork<*, *>> {
        val requestWorkList = ArrayList<AbstractApiRequestWork<*, *>>()
        // Cleared so that preparing again does not leave stale pairs that would shift the index
        // pairing.
        mWorkActionList.clear()
        for (pair in mSyncActionList) {
            val action = pair.first
            val isUndo = pair.second
            // A null work means the action has no remote step, and the action is skipped; with
            // three actions where the second yields null, there are two works and mWorkActionList
            // holds actions one and three.
            val work: AbstractApiRequestWork<*, *>? =
                    if (isUndo)
                        action.generateRemoteUndoSyncWork(workEnvironment)
                    else
                        action.generateRemoteSyncWork(workEnvironment)

            work?.let {
                requestWorkList.add(it)
                mWorkActionList.add(pair)
            }
        }
        return requestWorkList
    }

    override fun onHandleResponse(responseVo: CompoundResponseVo) {
        super.onHandleResponse(responseVo)

        // use index to check every failed actions

        mSyncActionList.size
        workList.size
        // Relies on workList having the same length and order as mWorkActionList.
        for (i in workList.indices) {
            // Index i pairs a work with the action that produced it.
            val pair = mWorkActionList[i]
            val work = workList[i]
            if (!work.isSuccess) {
                // record failed action
                mFailedActionList.add(pair)
            }
        }
    }

    override fun setException(exception: Exception?) {
        super.setException(exception)
        // Clearing first replaces any failures recorded per work, so no action is listed twice;
        // actions that produced no work are included too.
        if (exception != null) {
            // failed by exception, all actions are failed
            mFailedActionList.clear()
            mFailedActionList.addAll(mSyncActionList)
        }
    }

    /**
     * Returns the live internal list, not a snapshot.
     */
    val failedActionList: List<Pair<SyncAction, Boolean>>
        get() = mFailedActionList

    /**
     * Returning false keeps later works running after one fails, so failures are collected per
     * action.
     */
    override fun isToStopWhenError(): Boolean {
        return false
    }
}
