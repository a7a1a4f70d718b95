/*
 * Brings a data source up to date in one compound request. Queued sync actions go first, then the
 * signature, mailbox and label lists, an optional priority-mailbox fetch, and last the thread
 * works for the cached data set. After the response, the actions whose works did not succeed are
 * published once through a Single. When an exception is set, every action is reported as failed
 * instead.
 */
package com.zalvono.dsmail.model.work

import android.util.Pair
import com.zalvono.dsmail.model.data.datasource.DataSetInfo
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.sync.SyncAction
import com.zalvono.dsmail.model.work.label.LabelListComplexWork
import com.zalvono.dsmail.model.work.mailbox.MailboxListComplexWork
import com.zalvono.dsmail.model.work.prioritymailbox.PriorityMailboxGetWork
import com.zalvono.dsmail.model.work.thread.ThreadCheckExistWork
import com.zalvono.dsmail.model.work.thread.ThreadListFetchAndUpdateWork
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

class DataSourceUpdateToLatestPrimaryWork(workEnvironment: WorkEnvironment,
                                          dataSourceInfo: DataSourceInfo,
                                          actionList: List<Pair<SyncAction, Boolean>>) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    private val dataSourceInfo: DataSourceInfo = dataSourceInfo
    private val actionList: List<Pair<SyncAction, Boolean>> = actionList
    /**
     * A SingleSubject delivers only its first value, so whichever of onHandleResponse or
     * setException reports first decides what subscribers receive.
     */
    private val subjectFailedActionList: SingleSubject<List<Pair<SyncAction, Boolean>>> = SingleSubject.create()

    /**
     * Each pair's Boolean picks an undo work when true and a forward sync work when false, and
     * mapNotNull drops actions that yield no remote work.
     */
    private val syncActionWorkList =
            actionList.mapNotNull { pair ->
                val action = pair.first
                val isUndo = pair.second
                if (isUndo) {
                    action.generateRemoteUndoSyncWork(workEnvironment)
                } else {
                    action.generateRemoteSyncWork(workEnvironment)
                }
            }

    fun getSingleFailedActionList(): Single<List<Pair<SyncAction, Boolean>>> {
        return subjectFailedActionList
    }

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, out BasicResponseVo>> {
        val requestWorkList = mutableListOf<AbstractApiRequestWork<*, out BasicResponseVo>>()

        // first, sync actions
        requestWorkList.addAll(syncActionWorkList)

        requestWorkList.add(SettingSmtpSignatureListComplexWork(workEnvironment))
        requestWorkList.add(MailboxListComplexWork(workEnvironment))
        requestWorkList.add(LabelListComplexWork(workEnvironment))

        // The priority mailbox is requested only when the server supports it and the preference
        // for it is enabled.
        if (MailPlusServerInfoManager.isSupportPriorityMailbox
                && PreferenceUtilities.getEnablePriorityMailbox(workEnvironment)) {
            requestWorkList.add(PriorityMailboxGetWork(workEnvironment))
        }
        // check which cached threads still exist, then fetch new ones
        StatusManager.getCacheManagerInstance().getDataSetController(dataSourceInfo)?.also { dataSetController ->
            val dataSetInfo = DataSetInfo(dataSourceInfo, dataSetController)
            // Ids of the threads currently held in the cached data set, which are what the
            // existence check is given.
            val remoteThreadList = dataSetController.queryDataSet().threadList
            val remoteIdList: List<Long> = remoteThreadList.map { mailThread -> mailThread.id }
            val threadCheckExistWork = ThreadCheckExistWork(workEnvironment, dataSetInfo, remoteIdList)
            val threadListFetchAndUpdateWork = ThreadListFetchAndUpdateWork.generateForSafeFetchNew(workEnvironment, dataSetInfo)

            // The existence check is added only for mailbox and label sources, while the fetch of
            // new threads is added for any source with a data-set controller. With no controller,
            // neither thread work is queued.
            if (dataSourceInfo.isForMailbox || dataSourceInfo.isForLabel) {
                requestWorkList.add(threadCheckExistWork)
            }
            requestWorkList.add(threadListFetchAndUpdateWork)
        }
        return requestWorkList
    }

    override fun onHandleResponse(responseVo: CompoundResponseVo) {
        super.onHandleResponse(responseVo)

        // Keeps each action whose work at the same index in syncActionWorkList did not succeed.
        // For example, with three actions where only the second work failed, failedList holds just
        // the second pair.
        val failedList = actionList.filterIndexed { index, _ -> !syncActionWorkList[index].isSuccess }
        subjectFailedActionList.onSuccess(failedList)
    }

    override fun setException(exception: java.lang.Exception?) {
        super.setException(exception)

        // A null exception leaves the subject untouched, so only a real failure reports the whole
        // action list.
        if (exception != null) {
            subjectFailedActionList.onSuccess(actionList)
        }
    }

}
