/*
 * Decides which messages a list mode shows. isMessageValidToShow checks the deleted flag first and
 * the junk flag second, so a preview marked both deleted and junk counts as trash.
 */
package com.zalvono.dsmail.model.data.datasource

import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager

enum class DisplayMode {
    Normal,
    Deleted,
    Junk,
    Sent,
    ScheduleSend,
    ;

    private fun isToShowTrash(): Boolean {
        return this == Deleted
    }

    private fun isToShowJunk(): Boolean {
        return this == Junk
    }

    private fun isToShowNonTrashOrJunk(): Boolean {
        return this == Normal || this == Sent || this == ScheduleSend
    }

    fun isToShowAISummary(): Boolean {
        return this != Deleted && this != Junk
    }

    fun isForSent(): Boolean {
        return this == DisplayMode.Sent
    }

    fun isToUseRecipients(): Boolean {
        // Sent and ScheduleSend use recipients only while the server info reports support for
        // requesting message recipients; every other mode returns false.
        return (this == Sent || this == ScheduleSend) && MailPlusServerInfoManager.isSupportRequestMsgRecipients
    }

    fun isMessageValidToShow(messagePreview: MessagePreview): Boolean {
        return if (messagePreview.isDeleted) {
            isToShowTrash()
        } else if (messagePreview.isJunk) {
            // Example: a preview that is not deleted but is junk is valid only in Junk mode, and
            // hidden in Normal, Sent and ScheduleSend.
            isToShowJunk()
        } else {
            isToShowNonTrashOrJunk()
        }
    }
}
