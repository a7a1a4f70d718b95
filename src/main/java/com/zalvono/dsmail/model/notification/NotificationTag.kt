package com.zalvono.dsmail.model.notification

import com.zalvono.dsmail.model.data.newmail.NavigationMailIdInfo

/**
 * Identifies a mail notification by account, message and conversation thread.
 */
data class NotificationTag(
        val dsAccountId: String,
        override val messageId: Long,
        override val conversationThreadId: Long,
) : NavigationMailIdInfo
