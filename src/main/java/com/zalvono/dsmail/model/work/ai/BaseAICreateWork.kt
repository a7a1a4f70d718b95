/*
 * Turns an AI completion response into a Kotlin Result for callers. onHandleResponse wraps the
 * response in AICompletionResult. If the wrapped response yields an error message resource id, it
 * throws AIException; otherwise it keeps the wrapped value. onSetResult reads that kept value, so
 * it relies on onHandleResponse having run first.
 */
package com.zalvono.dsmail.model.work.ai

import com.zalvono.dsmail.model.ai.data.AICompletionResult
import com.zalvono.dsmail.model.ai.data.AIResultDisplayInfo
import com.zalvono.dsmail.net.exception.AIException
import com.zalvono.dsmail.net.vos.response.ai.AICompletionResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

abstract class BaseAICreateWork(
    workEnvironment: WorkEnvironment
) : BaseAIApiRequestWork<Result<AIResultDisplayInfo>, AICompletionResponseVo>(workEnvironment) {

    /**
     * Stays null until a response passes the error check; null here makes onSetResult report
     * failure.
     */
    private var aIResultDisplayInfo: AIResultDisplayInfo? = null

    override fun onHandleResponse(responseVo: AICompletionResponseVo) {
        val result = AICompletionResult(responseVo).apply {
            checkErrorAndThrowExceptionIfNeeded(this)
        }

        aIResultDisplayInfo = result
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Result<AIResultDisplayInfo>>) {
        // A missing result becomes a failed Result carrying NO_AI_RESULT_MESSAGE rather than a
        // thrown exception.
        workStatusHandler.result = aIResultDisplayInfo?.let {
            Result.success(it)
        } ?: Result.failure(Exception(NO_AI_RESULT_MESSAGE))
    }

    @Throws(AIException::class)
    private fun checkErrorAndThrowExceptionIfNeeded(aiCompletionResult: AICompletionResult) {
        // A null resource id means no error, so this returns without throwing.
        aiCompletionResult.tryToGetErrorMessageResId()?.let {
            throw AIException(it)
        }
    }

    companion object {
        private const val NO_AI_RESULT_MESSAGE = "There is no AI result."
    }
}
