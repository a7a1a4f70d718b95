/*
 * Names the columns of the filter-to-thread reference table and builds URIs for it under the
 * message authority. There are two forms: all refs for one filter, or the single ref linking one
 * thread to one filter.
 */
package com.zalvono.dsmail.providers

import android.net.Uri
import java.util.Locale

object FilterThreadColumns {
    const val AUTHORITY = "com.zalvono.dsmail.message"
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "filter_thread_refs"))

    const val SERVER_THREAD_ID = "server_id_thread"
    const val FILTER_ID = "id_filter"

    /**
     * The filter id is the only segment after "by_filter", e.g. 4 gives
     * .../filter_thread_refs/by_filter/4.
     */
    fun getContentUri(filterThreadDbId: Int): Uri {
        return  Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY,
                "filter_thread_refs", "by_filter", filterThreadDbId))
    }

    /**
     * The thread id comes first, then the filter id, e.g. thread 12 and filter 4 give
     * .../filter_thread_ref/12/4.
     */
    fun getContentUriForSpecificOne(threadId: Long, filterThreadDbId: Int): Uri {
        return  Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d/%d", AUTHORITY,
                "filter_thread_ref", threadId, filterThreadDbId))
    }
}
