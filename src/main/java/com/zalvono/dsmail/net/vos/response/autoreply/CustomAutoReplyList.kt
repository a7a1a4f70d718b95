/*
 * Wraps the list of custom auto-replies read from the custom_auto_reply JSON key.
 */
package com.zalvono.dsmail.net.vos.response.autoreply

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.autoreply.CustomAutoReply

data class CustomAutoReplyList(
    @SerializedName("custom_auto_reply")
    val customAutoReplies: List<CustomAutoReply>,
)
