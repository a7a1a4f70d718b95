/*
 * Pairs a thread-preview display mode with the mailbox it refers to. Four shared instances cover
 * trash, junk, sent and scheduled mailboxes, and the public constructor gives Normal mode for any
 * other mailbox id.
 */
package com.zalvono.dsmail.model.data.datasource

import com.zalvono.dsmail.model.data.mailbox.MailboxInfo

class DisplayInfo private constructor(val displayMode: DisplayMode, val focusOnMailboxId: Int) {

    companion object {
        val Deleted: DisplayInfo = DisplayInfo(DisplayMode.Deleted, MailboxInfo.TRASH_ID)
        val Junk: DisplayInfo = DisplayInfo(DisplayMode.Junk, MailboxInfo.JUNK_ID)
        val Sent: DisplayInfo = DisplayInfo(DisplayMode.Sent, MailboxInfo.SENT_ID)
        val ScheduleSend: DisplayInfo = DisplayInfo(DisplayMode.ScheduleSend, MailboxInfo.SCHEDULE_ID)
    }

    constructor(mailboxId: Int) : this(DisplayMode.Normal, mailboxId)

    /**
     * Whether the AI summary shows is decided by the display mode alone, not by the mailbox id.
     */
    fun isToUseAISummary(): Boolean {
        return displayMode.isToShowAISummary()
    }
}
