/*
 * Builds sticker content URIs from the shared authority and the path constants in ProviderMatcher,
 * naming the columns a sticker row exposes.
 */
package com.zalvono.dsmail.providers

import android.net.Uri
import android.provider.BaseColumns
import java.util.Locale

object StickerColumns : BaseColumns {
    const val AUTHORITY = ProviderMatcher.AUTHORITY
    const val ID = "id"
    const val CATEGORY = "category"
    const val NAME = "name"
    const val LAST_MODIFIED = "last_modified"
    const val DEFAULT_WIDTH = "default_width"
    const val DEFAULT_HEIGHT = "default_height"

    const val PATH_DOWNLOAD = "path_download"

    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, ProviderMatcher.PATH_MANY_STICKERS))

    fun getContentUri(stickerId: Int): Uri {
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is, so 7 gives
        // .../sticker/7, which the matcher's sticker route expects.
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, ProviderMatcher.PATH_SINGLE_STICKER, stickerId))
    }

    fun getContentUriByCategory(category: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, ProviderMatcher.PATH_MANY_STICKERS, ProviderMatcher.PATH_BY_CATEGORY, category))
    }
}
