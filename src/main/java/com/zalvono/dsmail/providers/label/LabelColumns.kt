/*
 * Holds the content URIs and column names for the label table under the message authority.
 */
package com.zalvono.dsmail.providers.label

import android.net.Uri
import java.util.Locale

object LabelColumns {

    const val AUTHORITY = "com.zalvono.dsmail.message"
    @JvmField
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "labels"))

    /**
     * Uses the singular label segment, so id 3 gives label/3, which differs from the plural labels
     * path used by CONTENT_URI.
     */
    fun getContentUri(labelId: Int) : Uri {
        return Uri.parse(String.format(Locale.ENGLISH,
                "content://%s/%s/%d", AUTHORITY, "label", labelId))
    }

    fun getContentUriForThread(threadId: Long) : Uri {
        return Uri.parse(String.format(Locale.ENGLISH,
                "content://%s/%s/%s/%d", AUTHORITY, "labels", "by_thread", threadId))
    }

    const val SERVER_ID = "server_id"
    const val SHORT_NAME = "short_name"
    /**
     * The full name is stored in the column called name.
     */
    const val FULL_NAME = "name"
    const val PATH = "path"
    const val BG_COLOR = "bg_color"
    const val FG_COLOR = "fg_color"
    const val UNREAD_COUNT = "unread_count"
}
