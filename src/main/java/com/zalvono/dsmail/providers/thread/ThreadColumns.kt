/*
 * Holds the column names and content URI builders for the thread table and its thread-level
 * actions. Each builder formats with an English locale and differs only in its path. Thread,
 * mailbox, label and filter ids become trailing numeric segments, and the star query takes none.
 */
package com.zalvono.dsmail.providers.thread

import android.net.Uri
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import java.util.Locale

object ThreadColumns {

    const val THREAD_ID = "id"
    const val LAST_MODIFIED = "last_modified"
    const val IMPORTANT = "important"
    const val IS_MAIL_MERGE = "is_mail_merge"
    const val IS_EDITABLE = "is_editable"
    const val AI_SUMMARY_GENERATED_TIME = "ai_summary_generated_time"

    const val AUTHORITY: String = "com.zalvono.dsmail.message"
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "threads"))

    /**
     * Uses the singular "thread" segment, unlike the plural "threads" used by the list URIs below.
     */
    fun getContentUriForThread(threadId: Long): Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, "thread", threadId))

    fun getContentUriForEditable(threadId: Long): Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, "query_editable", "by_thread", threadId))

    /**
     * The support flag is read on every call. When it is set, the URI carries the operating
     * mailbox as a third number, e.g. move_thread_to_mailbox/7/3/1 for thread 7, target 3,
     * operating mailbox 1. Otherwise operateMailboxId is dropped and only thread and target
     * remain.
     */
    fun getContentUriForMoveThreadToMailbox(threadId: Long, targetMailboxId: Int, operateMailboxId: Int): Uri = if (MailPlusServerInfoManager.isSupportMoveSent) {
        Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d/%d/%d", AUTHORITY, "move_thread_to_mailbox", threadId, targetMailboxId, operateMailboxId))
    } else {
        Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d/%d", AUTHORITY, "move_thread_to_mailbox", threadId, targetMailboxId))
    }

    fun getContentUriByMailbox(mailboxId: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, "threads", "by_mailbox", mailboxId))
    }

    fun getContentUriByLabel(labelId: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, "threads", "by_label", labelId))
    }

    fun getContentUriByFilterThreadDbId(filterThreadDbId: Int): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY, "threads", "by_filter_id", filterThreadDbId))
    }

    fun getContentUriByStar(): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s", AUTHORITY, "threads", "by_star"))
    }
}
