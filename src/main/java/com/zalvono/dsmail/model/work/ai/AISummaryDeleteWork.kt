/*
 * Sends a delete request for a thread's AI summary, identified by threadId and conversationMode,
 * and reports a fixed success result. It keeps no state and does not call AIRepository.
 */
package com.zalvono.dsmail.model.work.ai

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.net.request.ai.ApiAISummary
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class AISummaryDeleteWork(
    workEnvironment: MailWorkEnvironment,
    private val threadId: Long,
    private val conversationMode: Boolean
) : BaseMailClientApiRequestWork<Result<Boolean>, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiAISummary().setAsDelete(threadId, conversationMode)
    }

    /**
     * The result is fixed at Result.success(true), and nothing from BasicResponseVo feeds into it.
     */
    override fun onSetResult(workStatusHandler: WorkStatusHandler<Result<Boolean>>) {
        workStatusHandler.setResult(Result.success(true))
    }

}
