/*
 * Carries the forwarding and auto-reply settings read from one JSON object.
 */
package com.zalvono.dsmail.net.vos.response.autoreply

import com.google.gson.annotations.SerializedName

/**
 * Since every parameter has a default, Kotlin adds a no-argument constructor, so Gson keeps these
 * defaults for any missing key.
 */
data class ForwardReplyGetVo(
    @SerializedName("forward_addr")
    val forwardAddr: String = "",
    @SerializedName("forward_enable")
    val forwardEnable: Boolean = false,
    @SerializedName("keep_copy")
    val keepCopy: Boolean = false,
    @SerializedName("reply_enable")
    val replyEnable: Boolean = false,
    @SerializedName("reply_begin_time")
    val replyBeginTime: Long = 0,
    @SerializedName("reply_end_time")
    val replyEndTime: Long = 0,
    @SerializedName("subject")
    val subject: String = "",
    @SerializedName("message")
    val message: String = "",
)
