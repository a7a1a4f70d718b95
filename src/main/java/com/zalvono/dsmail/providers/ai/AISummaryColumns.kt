/*
 * Names the ai_summary columns and builds the content uris for all summaries or for one thread's
 * summary.
 */
package com.zalvono.dsmail.providers.ai

import android.net.Uri
import java.util.Locale

object AISummaryColumns {
    const val THREAD_ID = "thread_id"

    const val CONTENT = "content"

    const val DE_IDENTIFIED = "de_identified"

    /**
     * The constant name differs from the stored string "generated_time", and the DDL uses that
     * string.
     */
    const val GENERATED_SECOND: String = "generated_time"

    const val SUMMARY_MODE: String = "summary_mode"

    const val REQUEST_ID: String = "request_ids"

    /** content uri */
    val CONTENT_URI: Uri = Uri.parse(
        String.format(Locale.ENGLISH, "content://%s/%s", "com.zalvono.dsmail.message", "ai_summaries")
    )

    fun getContentUriByThreadID(threadId: Long): Uri {
        val uriStr = String.format(
            Locale.ENGLISH,
            "content://%s/%s/%s/%d",
            "com.zalvono.dsmail.message",
            "ai_summary",
            "by_thread",
            threadId
        )
        return Uri.parse(uriStr)
    }
}
