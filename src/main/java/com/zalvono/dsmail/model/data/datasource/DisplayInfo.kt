package com.zalvono.dsmail.model.data.datasource

class DisplayInfo private constructor(val displayMode: DisplayMode, val focusOnMailboxId: Int) {

    /**
     * Shared instances for the special mailboxes. Any other mailbox id gets Normal mode through
     * the secondary constructor.
     */
    companion object {
        val Deleted: DisplayInfo = DisplayInfo(DisplayMode.Deleted, -6)
        val Junk: DisplayInfo = DisplayInfo(DisplayMode.Junk, -5)
        val Sent: DisplayInfo = DisplayInfo(DisplayMode.Sent, -4)
        val ScheduleSend: DisplayInfo = DisplayInfo(DisplayMode.ScheduleSend, -7)
    }

    constructor(mailboxId: Int) : this(DisplayMode.Normal, mailboxId)

    fun isToUseAISummary(): Boolean {
        return displayMode.isToShowAISummary()
    }
}
