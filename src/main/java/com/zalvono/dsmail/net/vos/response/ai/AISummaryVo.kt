/*
 * Holds one AI summary result parsed from JSON, with Gson annotations mapping snake_case keys onto
 * these properties.
 */
package com.zalvono.dsmail.net.vos.response.ai

import com.google.gson.annotations.SerializedName

data class AISummaryVo(
    val content: String,
    @SerializedName("deidentified")
    val deIdentified: Boolean,
    @SerializedName("request_ids")
    val requestId: String,
    @SerializedName("summary_mode")
    val summaryMode: Int,
    @SerializedName("generated_time")
    val generatedSecond: Long,
)
