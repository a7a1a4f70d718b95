/*
 * Sends a given ForwardReply to the server and, only when the response reports success, stores the
 * same object in ForwardReplyRepository so the local copy matches what was accepted. The success
 * flag set in onHandleResponse is what onSetResult turns into success(true) or a failure with a
 * fixed message.
 */
package com.zalvono.dsmail.model.work.autoreply

import com.zalvono.dsmail.model.autoreply.ForwardReply
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.autoreply.ApiForwardReply
import com.zalvono.dsmail.repository.ForwardReplyRepository
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

/**
 * Set the forward reply and, on success, keep it in the local repository
 */
class ForwardReplySetWork constructor(
        workEnvironment: WorkEnvironment,
        private val forwardReply: ForwardReply
) : BaseMailClientApiRequestWork<Result<Boolean>, BasicResponseVo>(workEnvironment) {
    companion object {
        private const val FORWARD_REPLY_SET_FAILURE_MESSAGE = "Set forward reply failed."
    }

    /**
     * False until a successful response is handled, so a missing response yields a failure.
     */
    private var success: Boolean = false

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiForwardReply().setAsSet(forwardReply)
    }

    override fun onHandleResponse(responseVo: BasicResponseVo) {
        super.onHandleResponse(responseVo)
        success = responseVo.isSuccess
        if (success) {
            // Stores the constructor's forwardReply; nothing is read from the response beyond its
            // success flag.
            ForwardReplyRepository.setLocalForwardReply(workEnvironment, forwardReply)
        }
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Result<Boolean>>) {
        super.onSetResult(workStatusHandler)
        val result = if (success) {
            Result.success(true)
        } else {
            Result.failure(Exception(FORWARD_REPLY_SET_FAILURE_MESSAGE))
        }
        workStatusHandler.setResult(result)
    }
}
