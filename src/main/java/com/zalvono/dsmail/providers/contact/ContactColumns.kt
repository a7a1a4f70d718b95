package com.zalvono.dsmail.providers.contact

import android.net.Uri
import java.util.Locale

object ContactColumns {
    const val AUTHORITY = "com.zalvono.dsmail.message"

    private const val TAG_PATH = "contact"
    private const val TAGS_PATH = "contacts"
    private const val TAG_PATH_BY_MAIL = "by_mail"

    val CONTENT_URI: Uri = Uri.parse(java.lang.String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, TAGS_PATH))

    const val ID = "id"
    const val ADDRESS_BOOK_ID = "address_book_id"
    const val FULL_NAME = "full_name"
    const val PRIMARY_MAIL = "primary_mail"
    const val NICK_NAME = "nick_name"
    const val IS_STARRED = "is_starred"
    const val IS_EDITABLE = "is_editable"
    const val IS_WITH_AVATAR = "is_with_avatar"
    const val TYPE = "type"
    const val EMAIL_LIST = "email_list"

    fun getContentUri(contactId: Int): Uri =
            Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, TAG_PATH, contactId))

    /**
     * Uri.encode keeps the mail in one path segment; for example, '@' becomes %40 and '/' is
     * escaped too.
     */
    fun getContentUriByMail(mail: String): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s", AUTHORITY, TAGS_PATH, TAG_PATH_BY_MAIL, Uri.encode(mail)))
    }
}
