package com.zalvono.dsmail.providers.contact

import android.net.Uri
import com.zalvono.dsmail.model.contact.data.ContactGroup
import java.util.Locale

object ContactGroupColumns {
    private const val TAGS_PATH = "contact_groups"
    private const val TAG_PATH = "contact_group"
    private const val TAG_PATH_BY_CATEGORY = "by_category"

    /**
     * Shared with ContactColumns, so these URIs go to the same provider.
     */
    const val AUTHORITY = "com.zalvono.dsmail.message"
    val CONTENT_URI: Uri = Uri.parse(java.lang.String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, TAGS_PATH))

    const val ID = "id"
    const val SERVER_ID = "server_id"
    const val NAME = "name"
    const val CATEGORY = "category"
    const val TYPE = "type"

    /**
     * The group id is inserted without encoding, so it has to fit in one path segment.
     */
    fun getContentUri(contactGroupId: String): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s", AUTHORITY, TAG_PATH, contactGroupId))
    }

    /**
     * The enum constant's name is the last segment, e.g. ".../contact_groups/by_category/<NAME>".
     */
    fun getContentUriByCategory(category: ContactGroup.Category): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s", AUTHORITY, TAGS_PATH, TAG_PATH_BY_CATEGORY, category.name))
    }
}
