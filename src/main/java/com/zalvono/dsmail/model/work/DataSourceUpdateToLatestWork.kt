/*
 * Runs one compound request that first replays pending sync actions on the server and then
 * refreshes the data the mail view depends on. That data is SMTP signatures, mailboxes, labels
 * and, when enabled, the priority mailbox, plus the thread list of this data source. Each action
 * is sent as its remote undo work when its flag is true, or as its normal sync work otherwise.
 * When the request finishes or fails, the actions counted as failed are published once through
 * singleFailedActionList, so callers can keep them or retry them.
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
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

class DataSourceUpdateToLatestWork(
    workEnvironment: WorkEnvironment,
    private val dataSourceInfo: DataSourceInfo,
    private val actionList: List<Pair<SyncAction, Boolean>>
) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    /**
     * Actions whose generate call returns null get no work here and are dropped from the list.
     */
    private val syncActionWorkList = actionList.mapNotNull {
        if (it.second) it.first.generateRemoteUndoSyncWork(workEnvironment)
        else it.first.generateRemoteSyncWork(workEnvironment)
    }

    /**
     * A SingleSubject takes only its first value, so whichever of onHandleResponse or setException
     * emits first decides what subscribers see.
     */
    private val subjectFailedActionList = SingleSubject.create<List<Pair<SyncAction, Boolean>>>()
    /**
     * Exposed as a Single so that callers can subscribe to the result but cannot emit one.
     */
    val singleFailedActionList: Single<List<Pair<SyncAction, Boolean>>> = subjectFailedActionList

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workList: MutableList<AbstractApiRequestWork<*, *>> = ArrayList()

        workList.addAll(syncActionWorkList)

        workList.add(SettingSmtpSignatureListComplexWork(workEnvironment))

        workList.add(MailboxListComplexWork(workEnvironment, false, false))
        workList.add(LabelListComplexWork(workEnvironment, false, false))

        // Added only when the server supports the priority mailbox and the user has enabled it in
        // preferences.
        if (MailPlusServerInfoManager.isSupportPriorityMailbox && PreferenceUtilities.getEnablePriorityMailbox(workEnvironment)) {
            workList.add(PriorityMailboxGetWork(workEnvironment))
        }

        // With no data set controller for this data source, both thread works are skipped.
        StatusManager.getCacheManagerInstance().getDataSetController(dataSourceInfo)?.let { dataSetController ->
            val dataSetInfo = DataSetInfo(dataSourceInfo, dataSetController)
            // Collects the ids of the threads currently held in the cached data set, which the
            // existence check sends to the server.
            val messageThreadIdList = dataSetController.queryDataSet().threadList.map { it.id }
            val checkThreadExist = ThreadCheckExistWork(workEnvironment, dataSetInfo, messageThreadIdList)
            val threadListFetchAndUpdateWork = ThreadListFetchAndUpdateWork.generateForSafeFetchNew(workEnvironment, dataSetInfo)
            // The existence check is added only for mailbox or label sources, while the new-thread
            // fetch is added for any source that has a controller.
            if (dataSourceInfo.isForMailbox || dataSourceInfo.isForLabel) {
                workList.add(checkThreadExist)
            }
            workList.add(threadListFetchAndUpdateWork)
        }

        return workList
    }

    override fun onHandleResponse(responseVo: CompoundResponseVo) {
        super.onHandleResponse(responseVo)
        // Pairs each action with the sync work at the same index. For example, with actions [A, B,
        // C] where only B's work did not succeed, this emits [B].
        val failedActionList = actionList.filterIndexed { index, _ -> syncActionWorkList[index].isSuccess.not() }
        subjectFailedActionList.onSuccess(failedActionList)
    }

    override fun setException(exception: Exception?) {
        super.setException(exception)
        // On any non-null exception, every action is reported as failed.
        if (exception != null) {
            subjectFailedActionList.onSuccess(actionList)
        }
    }
}
