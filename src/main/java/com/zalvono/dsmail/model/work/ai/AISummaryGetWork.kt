/*
 * Fetches a thread's AI summary from the server and syncs the local copy. It stores the summary
 * when it has usable content and deletes the local one otherwise, then reports a fixed success
 * result.
 */
package com.zalvono.dsmail.model.work.ai

import com.zalvono.dsmail.model.ai.data.AISummary
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.net.request.ai.ApiAISummary
import com.zalvono.dsmail.net.vos.response.ai.AISummaryGetResponseVo
import com.zalvono.dsmail.repository.AIRepository
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class AISummaryGetWork(
    workEnvironment: MailWorkEnvironment,
    private val threadId: Long,
    private val conversationMode: Boolean
) : BaseMailClientApiRequestWork<Result<Boolean>, AISummaryGetResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<AISummaryGetResponseVo> {
        return ApiAISummary().setAsGet(threadId, conversationMode)
    }

    override fun onHandleResponse(responseVo: AISummaryGetResponseVo) {
        // The constructor's threadId is attached so that local storage and deletion both refer to
        // the requested thread.
        val aiSummary = AISummary(responseVo.data.aiSummaryVo, threadId)

        // A summary without valid content removes the cached entry rather than leaving an outdated
        // one in place.
        if (aiSummary.hasValidContent) {
            AIRepository.setLocalAISummary(aiSummary)
        } else {
            AIRepository.deleteLocalAISummary(threadId)
        }
    }

    /**
     * Success(true) is set regardless of which branch ran above.
     */
    override fun onSetResult(workStatusHandler: WorkStatusHandler<Result<Boolean>>) {
        workStatusHandler.setResult(Result.success(true))
    }

}
