/*
 * Builds requests for the thread AI summary web API, which is named by API_NAME and passed to the
 * base class. Each setAs method picks a private Method constant, adds its parameters with putParam
 * and only then calls generateCall. That call is typed with the response class the caller gets
 * back. Get, set and delete all send the thread id together with the conversation_view flag.
 */
package com.zalvono.dsmail.net.request.ai

import com.zalvono.dsmail.model.ai.data.AISummary
import com.zalvono.dsmail.net.request.ApiBaseMailClientRequest
import com.zalvono.dsmail.net.vos.response.ai.AISummaryGetResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class ApiAISummary : ApiBaseMailClientRequest(API_NAME) {
    /**
     * Only the thread id and the conversation flag are sent. The stored summary comes back parsed
     * as AISummaryGetResponseVo.
     */
    fun setAsGet(threadId: Long, conversationMode: Boolean): ApiRequestCall<AISummaryGetResponseVo> {
        apiMethod = Method.GET

        putParam(PARAM_KEY__THREAD_ID, threadId)
        putParam(PARAM_KEY__CONVERSATION_VIEW, conversationMode)

        return generateCall(AISummaryGetResponseVo::class.java)
    }

    /**
     * Copies the AISummary fields into parameters. Only a BasicResponseVo comes back, so the
     * caller gets a result status and no summary data.
     */
    fun setAsSet(aiSummary: AISummary, conversationMode: Boolean): ApiRequestCall<BasicResponseVo> {
        apiMethod = Method.SET

        putParam(PARAM_KEY__THREAD_ID, aiSummary.threadId)
        putParam(PARAM_KEY__CONTENT, aiSummary.content)
        putParam(PARAM_KEY__SUMMARY_MODE, aiSummary.summaryMode)
        putParam(PARAM_KEY__DE_IDENTIFIED, aiSummary.deIdentified)
        // Two wire keys differ from their property names: requestId is sent as request_ids, and
        // generatedSecond as generated_time.
        putParam(PARAM_KEY__REQUEST_ID, aiSummary.requestId)
        putParam(PARAM_KEY__CONVERSATION_VIEW, conversationMode)
        putParam(PARAM_KEY__GENERATED_SECOND, aiSummary.generatedSecond)

        return generateCall(BasicResponseVo::class.java)
    }

    fun setAsDelete(threadId: Long, conversationMode: Boolean): ApiRequestCall<BasicResponseVo> {
        apiMethod = Method.DELETE

        putParam(PARAM_KEY__THREAD_ID, threadId)
        putParam(PARAM_KEY__CONVERSATION_VIEW, conversationMode)

        return generateCall(BasicResponseVo::class.java)
    }

    /**
     * Each constant holds its method string and returns it from toString. Being private, it can be
     * chosen only by this class's setAs methods.
     */
    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        GET("get"),

        SET("set"),

        DELETE("delete");

        override fun toString(): String {
            return value
        }
    }

    companion object {
        private const val API_NAME = "SYNO.MailClient.AiSummary"

        // method names
        private const val METHOD_NAME_GET = "get"
        private const val METHOD_NAME_SET = "set"
        private const val METHOD_NAME_DELETE = "delete"

        // param keys
        private const val PARAM_KEY__THREAD_ID = "thread_id"
        private const val PARAM_KEY__CONTENT = "content"
        private const val PARAM_KEY__SUMMARY_MODE = "summary_mode"
        private const val PARAM_KEY__DE_IDENTIFIED = "deidentified"
        private const val PARAM_KEY__REQUEST_ID = "request_ids"
        private const val PARAM_KEY__CONVERSATION_VIEW = "conversation_view"
        private const val PARAM_KEY__GENERATED_SECOND = "generated_time"
    }
}
