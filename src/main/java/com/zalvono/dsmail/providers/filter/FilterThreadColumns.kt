/*
 * Builds content URIs under one authority for rows linking a filter to server thread ids, and
 * names the two columns such a row holds.
 */
package com.zalvono.dsmail.providers.filter

import android.net.Uri
import java.util.Locale

object FilterThreadColumns {

    const val AUTHORITY = "com.zalvono.dsmail.message"

    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "filter_thread_refs"))

    /**
     * For id 5 the path is filter_thread_refs/by_filter/5, so the filter id is the last segment.
     */
    fun getContentUri(filterThreadDbId: Int) : Uri {
        return Uri.parse(String.format(Locale.ENGLISH,
                "content://%s/%s/%s/%d", AUTHORITY, "filter_thread_refs", "by_filter", filterThreadDbId))
    }

    /**
     * The thread id comes before the filter id, so thread 42 with filter 5 gives
     * filter_thread_ref/42/5.
     */
    fun getContentUriForSpecificOne(threadId: Long, filterThreadDbId: Int) : Uri {
        return Uri.parse(String.format(Locale.ENGLISH,
                "content://%s/%s/%d/%d", AUTHORITY, "filter_thread_ref", threadId, filterThreadDbId))
    }

    const val FILTER_ID = "id_filter"
    const val SERVER_THREAD_ID = "server_id_thread"
}
