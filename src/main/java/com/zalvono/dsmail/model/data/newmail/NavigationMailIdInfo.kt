/*
 * Message and thread ids; getThreadId picks the thread id in conversation mode.
 */
package com.zalvono.dsmail.model.data.newmail

interface NavigationMailIdInfo {
    val messageId: Long
    val conversationThreadId: Long

    fun getThreadId(useConversationMode: Boolean) =
        if (useConversationMode) conversationThreadId else messageId
}
