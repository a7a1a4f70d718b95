/*
 * MailboxInfo describes one mailbox as a tree node, identified by an integer id and a path whose
 * segments are separated by dots. Ids from -1 to -99 mark predefined mailboxes, which take their
 * titles and icons from fixed tables. Id -100 marks the share root, and lower ids mark share
 * accounts. The secondary constructor builds an instance from a server value object and decides
 * sharing and which count to show. toBundle and fromBundle carry only the id and path, so every
 * other field returns to its default after a round trip.
 */
package com.zalvono.dsmail.model.data.mailbox

import android.content.Context
import android.os.Bundle
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.tree.NodeInfo
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.vos.member.MailboxVo
import com.zalvono.dsmail.util.LogUtil
import org.apache.commons.lang.StringUtils

/**
 * If inputOwner is empty, getOwner replaces it with the current account.
 */
class MailboxInfo(id: Int, path: String, val isSubscribed: Boolean = false, inputOwner: String = OWNER_SELF,
                  val isOwn: Boolean = true, val myPermission: String = MAILBOX_ADMIN) : NodeInfo(id, path) {

    val name: String = pathSegmentList.last()
    val owner: String = getOwner(inputOwner)
    var isShare = false
    /**
     * This is set once in init from the getter below. It reflects isOwn, id and path as they are
     * at construction.
     */
    val predefinedTitleId: Int

    override fun getPathSeparator(): String = "."

    enum class SubscribeState {
        NotExist, NotSubscribed, Subscribed
    }

    init {
        predefinedTitleId = predefinedMailboxTitleId
    }

    constructor(mailBoxVo: MailboxVo) : this(mailBoxVo.mailboxId, mailBoxVo.path, mailBoxVo.isSubscribed,
        mailBoxVo.owner, mailBoxVo.isOwn, mailBoxVo.permission) {
        // A mailbox counts as shared when someone else owns it or the server reports share-admin
        // rights. isShareOwner further limits this to own mailboxes.
        this.isShare = !this.isOwn || mailBoxVo.isShareAdmin
        // Drafts and scheduled mailboxes show the total count instead of the unread count
        when (id) {
            DRAFTS_ID,
            SCHEDULE_ID -> {
                setWithUnreadCountFromRemote(mailBoxVo.isWithTotalCount)
                setUnreadCountValue(mailBoxVo.totalCount)
            }
            else -> {
                setWithUnreadCountFromRemote(mailBoxVo.isWithUnreadCount)
                setUnreadCountValue(mailBoxVo.unreadCount)
            }

        }
    }

    private val predefinedMailboxTitleId: Int
        get() {
            // For mailboxes the user does not own, the title comes from the path pattern, not from
            // the id tables.
            if (!isOwn) {
                return getSharePredefinedMailboxTitle(path)
            }
            return when (id) {
                ALL_MAILBOX_ID -> R.string.all_mailboxes
                INBOX_ID       -> R.string.category_inbox
                STAR_ID        -> R.string.category_star
                DRAFTS_ID      -> R.string.category_drafts
                SENT_ID        -> R.string.category_sent
                TRASH_ID       -> R.string.category_trash
                JUNK_ID        -> R.string.category_junk
                ARCHIVE_ID     -> R.string.category_archived
                SCHEDULE_ID    -> R.string.category_schedule
                else           -> 0
            }
        }

    val menuIconId: Int
        get() {
            // The share icon wins over the per-id icons, so an own Inbox that is shared shows the
            // share icon.
            if (isShareOwner) {
                return R.drawable.ic_share_mailbox
            }
            return when (id) {
                INBOX_ID    -> R.drawable.ic_inbox
                STAR_ID     -> R.drawable.ic_star
                DRAFTS_ID   -> R.drawable.ic_draft
                SENT_ID    -> R.drawable.bt_send_mail
                JUNK_ID     -> R.drawable.ic_junk
                TRASH_ID    -> R.drawable.bt_del
                ARCHIVE_ID  -> R.drawable.ic_archive
                SCHEDULE_ID -> R.drawable.ic_schedule_send
                else        -> R.drawable.ic_folder
            }
        }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt(BUNDLE_KEY_SERVER_ID, id)
        bundle.putString(BUNDLE_KEY_SERVER_PATH, path)
        return bundle
    }

    val isPredefined: Boolean
        get() = isPredefined(id)

    fun getDisplayName(context: Context): String {
        // A title id of 0 means there is no predefined title, so the raw last path segment is
        // shown.
        return if (predefinedTitleId != 0) context.getString(predefinedTitleId) else name
    }

    override fun isFirstLevel(): Boolean {
        // The share root counts as first level whatever its path depth.
        return pathSegmentList.size == 1 || isShareRoot
    }

    fun isAncestorOf(otherMailboxInfo: MailboxInfo): Boolean {
        // A root node counts as an ancestor of every mailbox.
        if (isRoot) {
            return true
        }
        // Adding the separator to both paths stops false partial-name matches. "Work." is not a
        // prefix of "Workshop.", but "Work.Sub." starts with "Work.". A mailbox also counts as its
        // own ancestor.
        val ancestor = "$path$MAILBOX_SEPARATOR"
        val child = "${otherMailboxInfo.path}$MAILBOX_SEPARATOR"
        return child.startsWith(ancestor)
    }

    val isReadOnly: Boolean
        get() = myPermission == MAILBOX_READ_ONLY

    val isShareRoot: Boolean
        get() = id == SHARE_BASE_ID

    /**
     * Only ids below -100 count; the share root itself is excluded.
     */
    val isShareAccount: Boolean
        get() = id < SHARE_BASE_ID

    val isShareOwner: Boolean
        get() = isOwn and isShare

    companion object {
        private val LOG_TAG = "MailboxInfo"

        const val MAILBOX_SEPARATOR = "."

        const val ALL_MAILBOX_ID = 0
        const val INBOX_ID = -1
        const val STAR_ID = -30
        const val DRAFTS_ID = -3
        const val SENT_ID = -4
        const val JUNK_ID = -5
        const val TRASH_ID = -6
        const val ARCHIVE_ID = -2
        const val SCHEDULE_ID = -7

        const val SHARE_BASE_ID = -100
        const val SHARE_PATH = "synology_internal_shared_namespace"

        private const val OWNER_SELF = "owner_self"

        /**
         * These are shared constant instances. rootInfo below builds a fresh root on every call
         * instead of returning ALL.
         */
        val ALL = MailboxInfo(ALL_MAILBOX_ID, "")
        val INBOX = MailboxInfo(INBOX_ID, "INBOX")
        val ARCHIVED = MailboxInfo(ARCHIVE_ID, "Archived")
        val DRAFTS = MailboxInfo(DRAFTS_ID, "Drafts")
        val SENT = MailboxInfo(SENT_ID, "Sent")
        val JUNK = MailboxInfo(JUNK_ID, "Junk")
        val TRASH = MailboxInfo(TRASH_ID, "Trash")

        val SCHEDULE = MailboxInfo(SCHEDULE_ID, "SYNOMC_SCHEDULED")
        val STAR = MailboxInfo(STAR_ID, "Star")

        const val MAILBOX_ADMIN = "mailbox_admin"
        const val MAILBOX_READ_ONLY = "mailbox_read_only"
        const val MAILBOX_READ_WRITE = "mailbox_read_write"

        val rootInfo: MailboxInfo
            get() = MailboxInfo(ALL_MAILBOX_ID, "")

        fun getPermissionResId(permission: String): Int {
            return when (permission) {
                MAILBOX_ADMIN -> R.string.admin
                MAILBOX_READ_ONLY -> R.string.read_only
                MAILBOX_READ_WRITE -> R.string.read_write
                else -> {
                        LogUtil.e(LOG_TAG, "getPermissionResId with invalid input string $permission")
                        0
                    }
            }
        }

        /**
         * This runs during construction and may read the current work environment.
         */
        private fun getOwner(inputOwner: String): String {
            var owner = inputOwner
            if (owner.length == 0) {
                owner = StatusManager.getMailWorkEnvironmentInstance().account ?: ""
            }
            return owner
        }

        fun getSharePredefinedMailboxTitle(path: String): Int {
            // Only paths with exactly two separators qualify. For example, SHARE_PATH +
            // ".user.Sent" has two dots and a matching first segment, so it yields category_sent.
            val cntDot = StringUtils.countMatches(path, MAILBOX_SEPARATOR)
            if (2 != cntDot) {
                return 0
            }
            val pathElements = path.split(MAILBOX_SEPARATOR)
            val filterPredefinedMailboxName = pathElements.last()

            if (pathElements.first() != SHARE_PATH) {
                return 0
            }

            // The last segment is compared with the names of the constant instances, which are
            // "INBOX", "Sent" and "Archived"; any other segment gives 0.
            return when (filterPredefinedMailboxName) {
                INBOX.name -> R.string.category_inbox
                SENT.name -> R.string.category_sent
                ARCHIVED.name -> R.string.category_archived
                else -> 0
            }
        }

        fun fromBundle(bundle: Bundle): MailboxInfo {
            // Rebuilding from id and path alone leaves subscription, owner, ownership and
            // permission at their defaults.
            val path = bundle.getString(BUNDLE_KEY_SERVER_PATH, "")
            val id = bundle.getInt(BUNDLE_KEY_SERVER_ID)
            return MailboxInfo(id, path!!)
        }

        @JvmStatic
        fun isPredefined(mailboxId: Int): Boolean {
            // This accepts -99 through -1, so it includes STAR_ID (-30) and excludes
            // ALL_MAILBOX_ID (0) and share ids of -100 or below.
            return -99 <= mailboxId && mailboxId < 0
        }

        @JvmStatic
        fun isTrashOrJunk(mailboxId: Int): Boolean {
            return mailboxId == JUNK_ID || mailboxId == TRASH_ID
        }

        private const val BUNDLE_KEY_SERVER_ID = "server_id"
        private const val BUNDLE_KEY_SERVER_PATH = "path"
    }
}
