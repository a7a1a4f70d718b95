/*
 * Builds URIs and column keys for membership rows, which link a group id to a contact id. A single
 * membership URI needs both keys: contact_group_member/abc/5 means group abc and contact 5, with
 * the contact id written by %d. The by_category segment matches ContactGroupColumns but sits under
 * contact_group_members, so the two category queries have different URIs.
 */
package com.zalvono.dsmail.providers.contact

import android.net.Uri
import com.zalvono.dsmail.model.contact.data.ContactGroup
import java.util.Locale

object ContactGroupMemberColumns {
    private const val TAGS_PATH = "contact_group_members"
    private const val TAG_PATH = "contact_group_member"
    private const val TAG_PATH_BY_CATEGORY = "by_category"

    const val AUTHORITY = "com.zalvono.dsmail.message"
    val CONTENT_URI: Uri = Uri.parse(java.lang.String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, TAGS_PATH))

    const val GROUP_ID = "group_id"
    const val CONTACT_ID = "contact_id"
    const val CATEGORY = "category"

    fun getContentUri(contactGroupId: String, contactId: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, TAG_PATH, contactGroupId, contactId))
    }

    fun getContentUriByCategory(category: ContactGroup.Category): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s", AUTHORITY, TAGS_PATH, TAG_PATH_BY_CATEGORY, category.name))
    }
}
