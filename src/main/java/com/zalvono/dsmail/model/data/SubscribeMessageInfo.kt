/*
 * Builds an invitation to a shared mailbox from the attributes of a jsoup Element. The constructor
 * reads path, name, owner, permission and the modified and auto-subscribe flags. It also asks
 * MailboxUtils for the mailbox's current subscribe state at construction time.
 * generateSubscribePage loads the subscribe.html asset and fills its placeholder tokens with
 * localized titles and escaped values.
 */
package com.zalvono.dsmail.model.data

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.providers.mailbox.MailboxUtils
import com.zalvono.dsmail.util.LogUtil
import java.io.IOException
import org.jsoup.nodes.Element
import org.jsoup.nodes.Entities

class SubscribeMessageInfo(private val context: Context, element: Element) {
    val mailboxPath: String
    private val mailboxName: String
    val owner: String
    val permission: String
    val state: MailboxInfo.SubscribeState
    val isAutoScribe: Boolean
    private val isModified: Boolean

    init {
        // jsoup's attr returns an empty string for a missing attribute, so absent fields become ""
        // rather than null.
        mailboxPath = element.attr(MAILBOX_PATH_ATTR)
        owner = element.attr(OWNER_ATTR)
        permission = element.attr(PERMISSION_ATTR)
        state = MailboxUtils.queryMailboxSubscribeState(context, mailboxPath)
        // Only the exact, case-sensitive string "true" turns these flags on; any other value gives
        // false.
        isAutoScribe = "true" == element.attr(AUTO_SUBSCRIBE_ATTR)
        mailboxName = element.attr(MAILBOX_NAME_ATTR)
        isModified = "true" == element.attr(MODIFIED_ATTR)
    }

    fun generateSubscribePage(): String {
        var mailboxResource = ""
        try {
            // The buffer is sized by available() and filled with one read. If opening or reading
            // throws, the template stays "" and the method returns an empty string.
            val inputStream = context.assets.open("mailbrowser/subscribe.html")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            mailboxResource = String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            LogUtil.e(LOG_TAG, "reading subscribe html failed", e)
        }
        // A modified invitation uses a different title string from a new one.
        val subscribeTitleStringId = if (!isModified) R.string.str_shared_mailbox_invitation else R.string.str_modify_shared_mailbox_invitation
        val predefined_mailbox_title_id = MailboxInfo.getSharePredefinedMailboxTitle(mailboxPath)
        // A resource id of 0 means the path has no predefined title, so the raw mailbox name is
        // shown. The permission label uses the same fallback.
        val mailboxStr = if (predefined_mailbox_title_id != 0)context.getString(predefined_mailbox_title_id) else mailboxName
        val permissionId = MailboxInfo.getPermissionResId(permission)
        val permissionStr = if (permissionId != 0)context.getString(permissionId) else permission
        // replace swaps every occurrence of each token. Only the mailbox, owner and permission
        // values are HTML-escaped; the resource titles are inserted as they are.
        return mailboxResource.replace("subscribe-title-string", context.getString(subscribeTitleStringId))
                .replace("mailbox-title-string", context.getString(R.string.mailbox))
                .replace("mailbox-value-string", Entities.escape(mailboxStr))
                .replace("owner-title-string", context.getString(R.string.owner))
                .replace("owner-value-string", Entities.escape(owner))
                .replace("permission-title-string", context.getString(R.string.permission))
                .replace("permission-value-string", Entities.escape(permissionStr))
    }

    companion object {
        // define for parse subscribe xml file
        private const val MAILBOX_PATH_ATTR = "mailbox_path"
        private const val MAILBOX_NAME_ATTR = "mailbox_name"
        private const val OWNER_ATTR = "owner"
        private const val PERMISSION_ATTR = "permission"
        private const val MODIFIED_ATTR = "is_modified"
        private const val AUTO_SUBSCRIBE_ATTR = "auto_subscribe"
        private val LOG_TAG = SubscribeMessageInfo::class.java.simpleName
    }
}
