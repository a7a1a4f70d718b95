/*
 * Names the URI and columns of the message-to-thread pair table under the same authority string as
 * MessageColumns, so URIs from both objects resolve to one provider. getContentUriByThread narrows
 * the pair collection to one thread; for example, thread 7 gives
 * .../message_thread_pairs/by_thread/7.
 */
package com.zalvono.dsmail.providers

import android.net.Uri
import java.util.Locale

object MessageThreadMapColumns {
    const val AUTHORITY: String = "com.zalvono.dsmail.message"

    val CONTENT_URI: Uri = Uri.parse(
        String.format(
            Locale.ENGLISH,
            "content://%s/%s", AUTHORITY, "message_thread_pairs"
        )
    )

    /**
     * Here MESSAGE_ID is message_id, while MessageColumns.MESSAGE_ID is server_id, so the two
     * cannot be swapped in a projection.
     */
    const val MESSAGE_ID: String = "message_id"
    const val THREAD_ID: String = "thread_id"
    const val IS_FOR_DRAFT: String = "is_for_draft"

    fun getContentUriByThread(threadId: Long): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH,
                "content://%s/%s/%s/%d",
                AUTHORITY,
                "message_thread_pairs",
                "by_thread",
                threadId
            )
        )
    }

    // =>
    // content://{authority}/message_thread_pairs
}
