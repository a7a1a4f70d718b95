/*
 * Prepares a check call on the AI permission endpoint. It selects the check method, sets the same
 * namespace as the completion request, and returns a call typed to the permission-check response.
 * No other parameters are added.
 */
package com.zalvono.dsmail.net.request.ai

import com.zalvono.dsmail.net.vos.response.ai.AIPermissionCheckResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest

class ApiAIPermission : ApiBaseAIRequest(API_NAME) {
    fun setAsCheck(): ApiRequestCall<AIPermissionCheckResponseVo> {
        setApiMethod(Method.CHECK)
        putParam(PARAM_KEY__NAMESPACE, "MailClient")

        return generateCall(AIPermissionCheckResponseVo::class.java)
    }

    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        CHECK("check");

        override fun toString(): String {
            return value
        }
    }

    companion object {
        /**
         * Unlike the private API name in ApiAICompletion, this one is public, so other code can
         * refer to it.
         */
        const val API_NAME = "SYNO.AI.Permission"

        private const val METHOD_NAME_CHECK = "check"

        private const val PARAM_KEY__NAMESPACE = "namespace"
    }
}
