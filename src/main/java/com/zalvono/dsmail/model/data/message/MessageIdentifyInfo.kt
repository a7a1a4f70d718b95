/*
 * Groups a message's numeric id, RFC message id and arrival time.
 */
package com.zalvono.dsmail.model.data.message

data class MessageIdentifyInfo(
        val messageId: Long,
        val rfcMessageId: String,
        val arrivalTime: Long
)
