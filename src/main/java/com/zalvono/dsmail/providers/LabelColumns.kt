/*
 * Names the label columns and builds label URIs under the message authority. The URIs address all
 * labels, one label by its integer id, or the labels attached to a given thread.
 */
package com.zalvono.dsmail.providers

import android.net.Uri
import android.provider.BaseColumns
import java.util.Locale

object LabelColumns : BaseColumns {
    const val AUTHORITY = "com.zalvono.dsmail.message"
    @JvmField
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "labels"))

    const val SERVER_ID = "server_id"
    const val FULL_NAME = "name"
    const val SHORT_NAME = "short_name"
    const val PATH = "path"
    const val FG_COLOR = "fg_color"
    const val BG_COLOR = "bg_color"
    const val UNREAD_COUNT = "unread_count"

    fun getContentUri(labelId: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, "label", labelId))
    }

    /**
     * The thread id is a Long, wider than the Int label id above.
     */
    fun getContentUriForThread(threadId: Long): Uri {
        return  Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY,
                "labels", "by_thread", threadId))
    }
}
