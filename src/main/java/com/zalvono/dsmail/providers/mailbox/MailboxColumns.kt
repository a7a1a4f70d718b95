package com.zalvono.dsmail.providers.mailbox

import android.net.Uri
import android.provider.BaseColumns
import com.zalvono.dsmail.util.LogUtil
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

object MailboxColumns : BaseColumns {

    private val LOG_TAG = MailboxColumns::class.java.simpleName

    const val AUTHORITY = "com.zalvono.dsmail.message"
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "mailboxes"))

    /** ID in message server */
    const val SERVER_ID = "server_id"

    /**
     * name path.
     * */
    const val PATH = "path"

    /** true if this mailbox is subscribed in mail server, otherwise false. */
    const val IS_SUBSCRIBED = "is_subscribed"

    const val UNREAD_COUNT = "unread_count"

    const val IS_OWN = "is_own"

    const val OWNER = "owner"

    const val MY_PERMISSION = "my_permission"

    const val IS_SHARE = "is_share"

    /**
     * get content uri by mailbox id
     * @param mailboxId the mailbox id
     */
    fun getContentUri(mailboxId: Int): Uri =
        Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, "mailbox", mailboxId))

    /**
     * get content uri by mailbox path
     * @param path path of the target mailbox
     */
    fun getContentUriByPath(path: String): Uri {
        var encodedString = path
        try {
            // Encoding turns "/" into "%2F" and spaces into "+", so a path such as "INBOX/Work"
            // stays a single URI segment. If encoding throws, the raw path is used unchanged.
            encodedString = URLEncoder.encode(encodedString, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            LogUtil.e(LOG_TAG, "getContentUriByPath: UnsupportedEncodingException")
        }

        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s", AUTHORITY, "mailbox", "by_path", encodedString))
    }
}
