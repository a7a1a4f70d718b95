/*
 * Names the mailbox columns and builds mailbox URIs under the message authority. A mailbox is
 * addressed either by its integer id or by its path. The path is URL-encoded first, so the path
 * travels as one URI segment.
 */
package com.zalvono.dsmail.providers

import android.net.Uri
import android.provider.BaseColumns
import com.zalvono.dsmail.util.LogUtil
import java.net.URLEncoder
import java.io.UnsupportedEncodingException
import java.util.Locale

object MailboxColumns : BaseColumns {
    private val LOG_TAG = MailboxColumns::class.java.simpleName

    const val AUTHORITY = "com.zalvono.dsmail.message"
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "mailboxes"))

    const val SERVER_ID = "server_id"
    const val PATH = "path"
    const val UNREAD_COUNT = "unread_count"
    const val MY_PERMISSION = "my_permission"
    const val IS_SUBSCRIBED = "is_subscribed"
    const val IS_SHARE = "is_share"
    const val IS_OWN = "is_own"
    const val OWNER = "owner"

    fun getContentUri(mailboxId: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, "mailbox", mailboxId))
    }

    /**
     * URLEncoder turns "/" into %2F and spaces into "+", so "Inbox/Work" becomes the single
     * segment "Inbox%2FWork" rather than two segments.
     */
    fun getContentUriByPath(path: String): Uri {
        var mPath = path
        try {
            mPath = URLEncoder.encode(path, "UTF-8")
        } catch (unsupportedEncodingException: UnsupportedEncodingException) {
            LogUtil.e(LOG_TAG, "getContentUriByPath: UnsupportedEncodingException")
        }

        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s", AUTHORITY, "mailbox", "by_path", mPath))
    }
}
