/*
 * Builds the get_usage_limit call on SYNO.MailPlusServer.Client and parses the reply into
 * UsageLimitResponseVo.
 */
package com.zalvono.dsmail.net.request

import com.zalvono.dsmail.net.vos.response.UsageLimitResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.request.ApiRequest

/**
 * Extends ApiRequest rather than ApiBaseMailClientRequest, so the mail client error messages are
 * not registered for this call.
 */
class ApiMailServerClient : ApiRequest(API_NAME) {

    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        GET_USAGE_LIMIT(METHOD_NAME_GET_USAGE_LIMIT);

        override fun toString() = value
    }

    fun setAsGetUsageLimit(): ApiRequestCall<UsageLimitResponseVo> {
        apiMethod = Method.GET_USAGE_LIMIT
        // Unlike the other two requests, this one does not set versionComputer and leaves it as
        // ApiRequest has it.
        return generateCall(UsageLimitResponseVo::class.java)
    }

    companion object {
        const val API_NAME = "SYNO.MailPlusServer.Client"
        private const val METHOD_NAME_GET_USAGE_LIMIT = "get_usage_limit"
    }
}
