/*
 * Builds content URIs and names the columns for rows that link a server label id to a server
 * thread id.
 */
package com.zalvono.dsmail.providers.label

import android.net.Uri
import java.util.Locale

object LabelThreadColumns {

    const val AUTHORITY = "com.zalvono.dsmail.message"
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "label_thread_refs"))

    fun getContentUriForThread(threadId: Long) : Uri {
        return Uri.parse(String.format(Locale.ENGLISH,
                "content://%s/%s/%s/%d", AUTHORITY, "label_thread_refs", "by_thread", threadId))
    }

    /**
     * The thread id comes before the label id, so thread 42 with label 3 gives
     * label_thread_ref/42/3. The by_thread form takes only the thread id.
     */
    fun getContentUriForSpecificOne(threadId: Long, labelId: Long) : Uri {
        return Uri.parse(String.format(Locale.ENGLISH,
                "content://%s/%s/%d/%d", AUTHORITY, "label_thread_ref", threadId, labelId))
    }

    const val SERVER_LABEL_ID = "server_id_label"
    const val SERVER_THREAD_ID = "server_id_thread"
}
