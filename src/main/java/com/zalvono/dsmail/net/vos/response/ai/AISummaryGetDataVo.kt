/*
 * Holds the AI summary read from the "ai_summary" key.
 */
package com.zalvono.dsmail.net.vos.response.ai

import com.google.gson.annotations.SerializedName

data class AISummaryGetDataVo(
    @SerializedName("ai_summary") val aiSummaryVo: AISummaryVo
)
