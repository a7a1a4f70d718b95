/*
 * Names the columns of the label-to-thread reference table and builds its URIs under the message
 * authority. The URIs address every ref of one thread, or the one ref that pairs a thread with a
 * label.
 */
package com.zalvono.dsmail.providers

import android.net.Uri
import android.provider.BaseColumns
import java.util.Locale

object LabelThreadColumns : BaseColumns {
    const val AUTHORITY = "com.zalvono.dsmail.message"
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "label_thread_refs"))

    const val SERVER_THREAD_ID = "server_id_thread"
    const val SERVER_LABEL_ID = "server_id_label"

    fun getContentUriForThread(threadId: Long): Uri {

        return  Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY,
                "label_thread_refs", "by_thread", threadId))
    }

    /**
     * Thread id comes first, then label id, e.g. thread 12 and label 3 give
     * .../label_thread_ref/12/3. Both are Long here, unlike the Int filter id in
     * FilterThreadColumns.
     */
    fun getContentUriForSpecificOne(threadId: Long, labelId: Long): Uri {
        return  Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d/%d", AUTHORITY,
                "label_thread_ref", threadId, labelId))
    }


}
