/*
 * Holds an auto-reply's sender, subject and message, mapped to JSON keys by Gson.
 */
package com.zalvono.dsmail.model.autoreply

import com.google.gson.annotations.SerializedName

data class CustomAutoReply(
    @SerializedName("sender")
    val sender: String,
    @SerializedName("subject")
    val subject: String,
    @SerializedName("message")
    val message: String,
    val orgSender: String = NO_ORG_SENDER
) {
    /**
     * False if any serialized field is empty; orgSender is ignored.
     */
    val hasCompleteContent
        get() = sender.isNotEmpty() && subject.isNotEmpty() && message.isNotEmpty()

    companion object {
        const val NO_ORG_SENDER = ""
    }
}
