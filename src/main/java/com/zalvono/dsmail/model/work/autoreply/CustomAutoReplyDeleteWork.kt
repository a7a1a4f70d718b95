/*
 * Sends a delete request for the custom auto reply of one sender, wrapping the sender in a
 * one-element list for setAsDelete, and publishes Result.success(true) when the result is set.
 */
package com.zalvono.dsmail.model.work.autoreply

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.autoreply.ApiCustomAutoReply
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

/**
 * Delete the custom reply of the given sender
 */
class CustomAutoReplyDeleteWork constructor(
        workEnvironment: WorkEnvironment,
        private val sender: String
) : BaseMailClientApiRequestWork<Result<Boolean>, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiCustomAutoReply().setAsDelete(listOf(sender))
    }

    /**
     * Keeps no state from the response, so the result is success(true) whenever this runs; a null
     * handler gets no result.
     */
    override fun onSetResult(workStatusHandler: WorkStatusHandler<Result<Boolean>>?) {
        super.onSetResult(workStatusHandler)
        workStatusHandler?.setResult(Result.success(true))
    }
}
