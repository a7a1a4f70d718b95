/*
 * Builds the content URIs and column names that address thread data in the message content
 * provider under one authority. Each helper formats a fixed path for one kind of query or action,
 * so callers pick the matching helper instead of writing paths by hand.
 */
package com.zalvono.dsmail.providers

import android.net.Uri
import android.provider.BaseColumns

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager

import java.util.Locale

object ThreadColumns : BaseColumns {
    const val AUTHORITY: String = "com.zalvono.dsmail.message"

    val CONTENT_URI = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "threads"))!!

    const val THREAD_ID = "id"
    const val IMPORTANT = "important"
    const val LAST_MODIFIED = "last_modified"
    const val IS_EDITABLE = "is_editable"
    const val IS_MAIL_MERGE = "is_mail_merge"

    fun getContentUriForThread(threadId: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, "thread", threadId))!!
    }

    fun getContentUriForEditable(threadId: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, "query_editable", "by_thread", threadId))!!
    }

    fun getContentUriForMoveThreadToMailbox(threadId: Long
            , targetMailboxId: Int, operateMailboxId: Int): Uri {
        // The operate mailbox id is appended only when MailPlusServerInfoManager.isSupportMoveSent
        // is true; otherwise it is dropped and the URI carries just the thread and target ids,
        // e.g. .../move_thread_to_mailbox/7/3.
        return if (MailPlusServerInfoManager.isSupportMoveSent) {
            Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d/%d/%d",
                    AUTHORITY, "move_thread_to_mailbox", threadId, targetMailboxId, operateMailboxId))!!
        } else {
            Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d/%d",
                    AUTHORITY, "move_thread_to_mailbox", threadId, targetMailboxId))!!
        }
    }

    fun getContentUriByMailbox(mailboxId: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, "threads", "by_mailbox", mailboxId))!!
    }

    fun getContentUriByLabel(labelId: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, "threads", "by_label", labelId))!!
    }

    fun getContentUriByFilterThreadDbId(filterThreadDbId: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, "threads", "by_filter_id", filterThreadDbId))!!
    }

    /**
     * Takes no id because starred threads are selected by the path alone.
     */
    fun getContentUriByStar(): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s", AUTHORITY, "threads", "by_star"))!!
    }

}
