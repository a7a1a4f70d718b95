/*
 * Names the columns of the table that pairs message ids with thread ids, and builds its content
 * URIs. The URIs are formatted with an English locale so the %d ids always come out as ASCII
 * digits.
 */
package com.zalvono.dsmail.providers.thread

import android.net.Uri
import java.util.Locale

object MessageThreadMapColumns {

    const val THREAD_ID = "thread_id"
    const val MESSAGE_ID = "message_id"
    const val IS_FOR_DRAFT = "is_for_draft"
    const val AUTHORITY: String = "com.zalvono.dsmail.message"
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "message_thread_pairs"))

    /**
     * For thread 42 the path ends in message_thread_pairs/by_thread/42, so a delete on this URI
     * covers every pair of that thread.
     */
    fun getContentUriByThread(threadId: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, "message_thread_pairs", "by_thread", threadId))
    }
}
