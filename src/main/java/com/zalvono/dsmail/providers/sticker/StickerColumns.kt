/*
 * Names the sticker table columns and builds the sticker content URIs. It uses the same authority
 * string as MessageColumns, so the sticker paths share that URI namespace with the message paths.
 */
package com.zalvono.dsmail.providers.sticker

import android.net.Uri
import java.util.Locale

object StickerColumns {
    const val AUTHORITY = "com.zalvono.dsmail.message"

    const val ID = "id"
    const val NAME = "name"
    const val CATEGORY = "category"
    const val LAST_MODIFIED = "last_modified"
    const val DEFAULT_HEIGHT = "default_height"
    const val DEFAULT_WIDTH = "default_width"

    /**
     * Collection URI. Inserts go here, while updates and deletes use getContentUri.
     */
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "stickers"))

    fun getContentUri(stickerId: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, "sticker", stickerId))
    }

    fun getContentUriByCategory(category: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d",
                AUTHORITY, "stickers", "by_category", category))
    }
}
