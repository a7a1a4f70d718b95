/*
 * Carries one AI completion reply: its message text, type and finish reason, plus the server's
 * error "code" and "deidentified" flag.
 */
package com.zalvono.dsmail.net.vos.response.ai

import com.google.gson.annotations.SerializedName
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

data class AICompletionResponseVo(
    val id: String?,
    val message: String?,
    val type: String?,
    val finishReason: String?,
    @SerializedName("code") val errorCode: String?,
    @SerializedName("deidentified") val deIdentified: Boolean
) : BasicResponseVo()
