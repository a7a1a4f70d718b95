/*
 * Uploads an AISummary to the server with the conversation-mode flag and reports
 * Result.success(true). Unlike AISummaryGetWork, it does not write to AIRepository, so any local
 * copy is left as is.
 */
package com.zalvono.dsmail.model.work.ai

import com.zalvono.dsmail.model.ai.data.AISummary
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.net.request.ai.ApiAISummary
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class AISummarySetWork(
    workEnvironment: MailWorkEnvironment,
    private val aiSummary: AISummary,
    private val conversationMode: Boolean
) : BaseMailClientApiRequestWork<Result<Boolean>, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiAISummary().setAsSet(aiSummary, conversationMode)
    }

    /**
     * The result carries no server data, since success(true) is set without inspecting the
     * BasicResponseVo.
     */
    override fun onSetResult(workStatusHandler: WorkStatusHandler<Result<Boolean>>) {
        workStatusHandler.setResult(Result.success(true))
    }

}
