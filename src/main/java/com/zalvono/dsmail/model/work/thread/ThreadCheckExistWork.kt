/*
 * Asks the server which given thread ids still exist in the current mailbox or label, and removes
 * the others from the local data set. The request type follows the data source kind, and the
 * response handler subtracts the returned ids from the requested ones. The conversation-mode
 * setting is captured once and rechecked on response, so a result fetched under another mode is
 * dropped.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.data.datasource.DataSetInfo
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiThread
import com.zalvono.dsmail.net.vos.response.ThreadCheckExistResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadCheckExistWork(
    workEnvironment: WorkEnvironment,
    private val dataSetInfo: DataSetInfo,
    private val idList: List<Long>,
) : BaseMailClientApiRequestWork<Unit, ThreadCheckExistResponseVo>(workEnvironment) {

    /**
     * Read lazily on first use, normally in onPrepareRequestCall, then fixed for the rest of this
     * work's life.
     */
    private val useConversationMode by lazy {
        PreferenceUtilities.getUseConversationMode(workEnvironment)
    }

    override fun onPrepareRequestCall(): ApiRequestCall<ThreadCheckExistResponseVo> {
        val dataSourceInfo = dataSetInfo.dataSourceInfo
        return when {
            dataSourceInfo.isForMailbox -> {
                ApiThread().setAsCheckExistInMailbox(
                    idList,
                    dataSourceInfo.mailboxId,
                    useConversationMode,
                )
            }
            dataSourceInfo.isForLabel -> {
                ApiThread().setAsCheckExistInLabel(
                    idList,
                    dataSourceInfo.labelId,
                    useConversationMode,
                )
            }
            else -> throw IllegalArgumentException("dataSourceInfo should be for mailbox or for label")
        }
    }

    override fun onHandleResponse(responseVo: ThreadCheckExistResponseVo) {
        if (isConversationModeChanged()) return

        val dataSourceInfo = dataSetInfo.dataSourceInfo
        // Nothing is removed when the data set has no controller or the controller now shows a
        // different data source.
        dataSetInfo.dataSetController?.also { dbCoordinator ->
            if (dbCoordinator.isTheSameDataSourceInfo(dataSourceInfo)) {
                // Example: idList [1, 2, 3] with response ids [1, 3] gives [2], the only id
                // removed.
                val deletedIdList = idList.minus(responseVo.idList)
                dbCoordinator.remove(deletedIdList)
            }
        }
    }

    private fun isConversationModeChanged(): Boolean {
        return useConversationMode != PreferenceUtilities.getUseConversationMode(workEnvironment)
    }
}
