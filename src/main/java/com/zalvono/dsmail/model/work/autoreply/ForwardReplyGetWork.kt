/*
 * Fetches the forward reply setting from the server, saves it locally and returns it as a Result.
 * On a successful response onHandleResponse builds a ForwardReply from the response's
 * forwardReplyGetVo, writes it to ForwardReplyRepository for the work environment and keeps it in
 * a field; onSetResult then returns that object, or a failure with a fixed message when the field
 * is still null.
 */
package com.zalvono.dsmail.model.work.autoreply

import com.zalvono.dsmail.model.autoreply.ForwardReply
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.autoreply.ApiForwardReply
import com.zalvono.dsmail.net.vos.response.autoreply.MailClientForwardReplyGetResponseVo
import com.zalvono.dsmail.repository.ForwardReplyRepository
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

/**
 * Get the forward reply and keep it in the local repository
 */
class ForwardReplyGetWork constructor(
        workEnvironment: WorkEnvironment
) : BaseMailClientApiRequestWork<Result<ForwardReply>, MailClientForwardReplyGetResponseVo>(workEnvironment) {
    companion object {
        private const val FORWARD_REPLY_GET_FAILURE_MESSAGE = "Get forward reply failed."
    }

    /**
     * Non-null only after a successful response; read by onSetResult.
     */
    private var forwardReply: ForwardReply? = null

    override fun onPrepareRequestCall(): ApiRequestCall<MailClientForwardReplyGetResponseVo> {
        return ApiForwardReply().setAsGet()
    }

    override fun onHandleResponse(responseVo: MailClientForwardReplyGetResponseVo) {
        super.onHandleResponse(responseVo)
        if (responseVo.isSuccess) {
            val forwardReply = ForwardReply(responseVo.forwardReplyGetVo)
            // The local copy is only written on success, so a failed request leaves any earlier
            // stored value in place.
            ForwardReplyRepository.setLocalForwardReply(workEnvironment, forwardReply)
            this.forwardReply = forwardReply
        }
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Result<ForwardReply>>) {
        super.onSetResult(workStatusHandler)
        val result = if (forwardReply != null) {
            Result.success(forwardReply!!)
        } else {
            Result.failure(Exception(FORWARD_REPLY_GET_FAILURE_MESSAGE))
        }
        workStatusHandler.setResult(result)
    }
}
