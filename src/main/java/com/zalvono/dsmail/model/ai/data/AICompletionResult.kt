/*
 * Turns a raw AI completion response into a display-ready result. The secondary constructor
 * replaces a missing id or message with empty text and runs the message through the AI output
 * parser. It also maps the type, finish reason and error code strings onto enums, and each falls
 * back to UNKNOWN for null or unmatched values. tryToGetErrorMessageResId then picks a user-facing
 * message, and error codes take priority over finish reasons.
 */
package com.zalvono.dsmail.model.ai.data

import androidx.annotation.StringRes
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.editor.AIOutputParser
import com.zalvono.dsmail.net.vos.response.ai.AICompletionResponseVo

data class AICompletionResult(
    override val id: String,
    override val message: String,
    /**
     * Indicate if error occur. When [type]==ERROR, check [errorCode].
     */
    val type: Type,

    /**
     * Indicate if response completes normally. When it is not STOP, indicate this response is not
     * valid/full response.
     */
    val finishReason: FinishReason,

    /**
     * Used to explain what happen when it is error. See [ErrorCode] for more information.
     */
    val errorCode: ErrorCode,

    /**
     * Identifies whether the provided message has undergone de-identification process
     */
    override val deIdentified: Boolean
) : AIResultDisplayInfo {

    constructor(aiCompletionResponseVo: AICompletionResponseVo) : this(
        id = aiCompletionResponseVo.id ?: "",
        message = aiCompletionResponseVo.message?.let { AIOutputParser.parseAIOutput(it) } ?: "",
        type = Type.fromValue(aiCompletionResponseVo.type),
        finishReason = FinishReason.fromValue(aiCompletionResponseVo.finishReason),
        errorCode = ErrorCode.fromValue(aiCompletionResponseVo.errorCode),
        deIdentified = aiCompletionResponseVo.deIdentified,
    )

    // Message for an error or an incomplete finish; null when the result finished normally.
    fun tryToGetErrorMessageResId(): Int? {
        // Example: type "error" with finish reason "length" returns the error code's message,
        // because ERROR is checked first. Type "complete" with "content_filter" returns the
        // content-filter message.
        return when {
            type == Type.ERROR -> errorCode.messageResId
            finishReason != FinishReason.STOP -> finishReason.messageResId
            else -> null
        }
    }

    enum class Type(val value: String) {
        COMPLETE("complete"),
        ERROR("error"),
        UNKNOWN("");

        companion object {
            fun fromValue(value: String?): Type {
                // A null value matches no entry, so a missing type becomes UNKNOWN, which
                // tryToGetErrorMessageResId handles like COMPLETE.
                return Type.values().firstOrNull { it.value == value } ?: UNKNOWN
            }
        }
    }

    enum class FinishReason(val value: String, @StringRes val messageResId: Int) {
        /**
         * The 0 is never read, because a STOP finish yields null unless the type is ERROR, and
         * then the error code supplies the message.
         */
        STOP("stop", 0),
        CONTENT_FILTER("content_filter", R.string.ai_reason_content_filter),
        LENGTH("length", R.string.ai_reason_length),
        /**
         * A missing finish reason lands here, so a response without one is reported as incomplete
         * with this message.
         */
        UNKNOWN("unknown", R.string.ai_reason_unknown);

        companion object {
            fun fromValue(value: String?): FinishReason {
                return values().firstOrNull { it.value == value } ?: UNKNOWN
            }
        }
    }

    enum class ErrorCode(val value: String, @StringRes val messageResId: Int) {
        TOKENS_PER_DAY_LIMIT_EXCEEDED("tokens_per_day_limit_exceeded", R.string.ai_tokens_per_day_limit_exceeded),
        TOKENS_PER_MINUTE_LIMIT_EXCEEDED("tokens_per_minute_limit_exceeded", R.string.ai_tokens_per_minute_limit_exceeded),
        NO_PERMISSION("no_permission", R.string.ai_no_permission),
        WEBAPI_ERROR("webapi_error", R.string.ai_webapi_error),
        INVALID_REQUEST("invalid_request", R.string.ai_invalid_request),
        SERVER_ERROR("server_error", R.string.ai_server_error),
        CONTEXT_LENGTH_EXCEEDED("context_length_exceeded", R.string.ai_context_length_exceeded),
        INSUFFICIENT_QUOTA("insufficient_quota", R.string.ai_insufficient_quota),
        INVALID_API_KEY("invalid_api_key", R.string.ai_invalid_api_key),
        INVALID_MODEL("invalid_model", R.string.ai_invalid_model),
        RATE_LIMIT_EXCEEDED("rate_limit_exceeded", R.string.ai_rate_limit_exceeded),
        LOOKUP_ERROR("lookup_error", R.string.ai_lookup_error),
        /**
         * Matching is exact and case-sensitive, so any code string not listed here shows this
         * generic message.
         */
        UNKNOWN("unknown", R.string.ai_unknown);

        companion object {
            fun fromValue(value: String?): ErrorCode {
                return values().firstOrNull { it.value == value } ?: UNKNOWN
            }
        }
    }
}
