/*
 * Read-only contract for a thread list fetch's threads, total count and conversation-mode flag.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.data.thread.MessageThread

interface IfThreadListFetchWork {
    val resultThreadList: List<MessageThread>
    val resultTotalCount: Int
    val useConversationMode: Boolean
}
