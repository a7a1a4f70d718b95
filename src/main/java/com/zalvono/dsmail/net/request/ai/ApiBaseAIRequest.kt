/*
 * Base for AI web API requests that adds one entry to the inherited error table.
 */
package com.zalvono.dsmail.net.request.ai

import android.content.Context
import com.zalvono.dsmail.model.ai.data.AICompletionResult
import com.zalvono.sylib.syapi.webapi.net.exceptions.Common
import com.zalvono.sylib.syapi.webapi.request.ApiRequest
import com.zalvono.sylib.syapi.webapi.request.WebApiError

abstract class ApiBaseAIRequest protected constructor(apiName: String) : ApiRequest(apiName) {
    /**
     * The inherited builder is kept, so all its mappings stay. Only the common no-permission code
     * gains an entry, reusing the message resource of AICompletionResult.ErrorCode.NO_PERMISSION.
     */
    override fun createErrorBuilder(context: Context): WebApiError.Builder {
        val messageResId = AICompletionResult.ErrorCode.NO_PERMISSION.messageResId
        return super.createErrorBuilder(context)
            .registerError(Common.WEBAPI_ERROR.NO_PERMISSION.code, messageResId, true)
    }
}
