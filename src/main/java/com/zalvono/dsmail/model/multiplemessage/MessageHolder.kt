/*
 * Wraps a message with expand/collapse flags: drafts can never be opened, and other messages start
 * open when unread, starred or scheduled to send.
 */
package com.zalvono.dsmail.model.multiplemessage

import com.zalvono.dsmail.model.data.message.MessageBase

class MessageHolder(
    val message: MessageBase
) {
    val isOpenable: Boolean
    var isCloseable = true
    var isDefaultOpen = false

    init {
        isOpenable = !message.isDraft
        isDefaultOpen = !message.isDraft && (!message.isRead || message.isStarred || message.isScheduleSend)
    }

    fun getMessageId() = message.id
}
