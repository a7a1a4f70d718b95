/*
 * Sends a request to set a custom auto reply, built with setAsSet from the given CustomAutoReply,
 * and reports the outcome as a Result<Boolean>. onHandleResponse stores the response's success
 * flag and onSetResult turns it into success(true) or a failure carrying a fixed message.
 */
package com.zalvono.dsmail.model.work.autoreply

import com.zalvono.dsmail.model.autoreply.CustomAutoReply
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.autoreply.ApiCustomAutoReply
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

/**
 * Set the custom reply
 */
class CustomAutoReplySetWork constructor(
        workEnvironment: WorkEnvironment,
        private val customAutoReply: CustomAutoReply
) : BaseMailClientApiRequestWork<Result<Boolean>, BasicResponseVo>(workEnvironment) {
    companion object {
        private const val CUSTOM_REPLY_SET_FAILURE_MESSAGE = "Set custom reply failed."
    }

    /**
     * Defaults to false, so without a handled response the result is a failure.
     */
    private var success: Boolean = false

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiCustomAutoReply().setAsSet(customAutoReply)
    }

    override fun onHandleResponse(responseVo: BasicResponseVo) {
        super.onHandleResponse(responseVo)
        success = responseVo.isSuccess
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Result<Boolean>>) {
        super.onSetResult(workStatusHandler)
        // Only the flag is passed on; no data from the response reaches the caller.
        val result = if (success) {
            Result.success(true)
        } else {
            Result.failure(Exception(CUSTOM_REPLY_SET_FAILURE_MESSAGE))
        }
        workStatusHandler.setResult(result)
    }
}
