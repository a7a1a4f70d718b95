/*
 * Fetches the list of custom auto replies and hands it to the caller as a Result. onHandleResponse
 * keeps the list only when the response reports success, and onSetResult turns a kept list into
 * success and a missing one into a failure with a fixed message, so a null field is how a failed
 * or absent response shows up.
 */
package com.zalvono.dsmail.model.work.autoreply

import com.zalvono.dsmail.model.autoreply.CustomAutoReply
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.autoreply.ApiCustomAutoReply
import com.zalvono.dsmail.net.vos.response.autoreply.MailClientCustomAutoReplyListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

/**
 * Get the custom reply list
 */
class CustomAutoReplyListWork constructor(
        workEnvironment: WorkEnvironment
) : BaseMailClientApiRequestWork<Result<List<CustomAutoReply>>, MailClientCustomAutoReplyListResponseVo>(workEnvironment) {
    companion object {
        private const val CUSTOM_REPLY_GET_FAILURE_MESSAGE = "Get custom reply list failed."
    }

    /**
     * Stays null until a successful response is handled; null means failure in onSetResult.
     */
    private var customAutoReplyList: List<CustomAutoReply>? = null

    override fun onPrepareRequestCall(): ApiRequestCall<MailClientCustomAutoReplyListResponseVo> {
        return ApiCustomAutoReply().setAsList()
    }

    override fun onHandleResponse(responseVo: MailClientCustomAutoReplyListResponseVo) {
        super.onHandleResponse(responseVo)
        if (responseVo.isSuccess) {
            customAutoReplyList = responseVo.customAutoReplyList.customAutoReplies
        }
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Result<List<CustomAutoReply>>>) {
        super.onSetResult(workStatusHandler)
        // An empty list still counts as success; only null gives failure.
        val result = if (customAutoReplyList != null) {
            Result.success(customAutoReplyList!!)
        } else {
            Result.failure(Exception(CUSTOM_REPLY_GET_FAILURE_MESSAGE))
        }
        workStatusHandler.setResult(result)
    }
}
