/*
 * Syncs the scheduled-send mailbox with the server and then plans the next scheduled-send check
 * from the database. Normally it runs as a compound work. It lists the thread ids stored locally
 * for the schedule mailbox, then runs ThreadCheckExistWork on them and a safe fetch-new
 * ThreadListFetchAndUpdateWork for the same data set. After the combined response it calls
 * ScheduleSendHelper. If skipWorkAndSchedulingImmediately is set, no request is sent and only the
 * helper call runs.
 */
package com.zalvono.dsmail.model.work.thread

import android.content.Context
import com.zalvono.dsmail.model.data.datasource.DataSetInfo
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DbDataSetController
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.runtime.ScheduleSendHelper
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadScheduleSendCheckWork(workEnvironment: WorkEnvironment,
                                  private val skipWorkAndSchedulingImmediately: Boolean) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    private val context: Context = workEnvironment.context
    // mailbox holding the scheduled mails
    private val dataSourceInfo = DataSourceInfo.generateByMailbox(MailboxInfo.SCHEDULE_ID)
    /**
     * The controller is bound to the schedule data source before DataSetInfo wraps it, so both
     * sub-works share that data set.
     */
    private val dataSetController = DbDataSetController(context).apply { setDataSourceInfo(dataSourceInfo) }
    private val dataSetInfo = DataSetInfo(dataSourceInfo, dataSetController)

    override fun onWork() {
        if (skipWorkAndSchedulingImmediately) {
            ScheduleSendHelper.addLatestScheduledSendCheckByDatabase(workEnvironment.context)
        } else {
            super.onWork()
        }
    }

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        // The id list is queried from the local provider when the request list is prepared, not at
        // construction.
        val threadIdList = ThreadUtils.queryMessageThreadIdListByDataSource(context, dataSourceInfo)
        return listOf(
                ThreadCheckExistWork(workEnvironment, dataSetInfo, threadIdList),
                ThreadListFetchAndUpdateWork.generateForSafeFetchNew(workEnvironment, dataSetInfo))
    }

    override fun onHandleResponse(responseVo: CompoundResponseVo) {
        // This is the same helper call as on the skip path, made here after the sub-works have
        // responded.
        ScheduleSendHelper.addLatestScheduledSendCheckByDatabase(workEnvironment.context)
    }
}
