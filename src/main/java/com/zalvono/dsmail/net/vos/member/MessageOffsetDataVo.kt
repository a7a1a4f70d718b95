/*
 * Locates a message by mailbox, thread and offset, with every field defaulting to zero.
 */
package com.zalvono.dsmail.net.vos.member

import com.google.gson.annotations.SerializedName

data class MessageOffsetDataVo(
        @SerializedName("mailbox_id") val mailboxId: Int = 0,
        @SerializedName("thread_id") val threadId: Long = 0,
        val offset: Long = 0
)
