/*
 * Selects how predefined mailboxes are handled: isToShow hides them only for AlwaysHide, and
 * isEnabled decides per mailbox id whether one counts as enabled.
 */
package com.zalvono.dsmail.model.data.mailbox

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager

enum class PredefinedMailboxRule {
    AlwaysShow,
    OnlyWithChildren,
    AlwaysHide,
    ForChoosingParent;

    val isToShow: Boolean
        get() = this != AlwaysHide

    fun isEnabled(mailboxId: Int): Boolean = when (this) {
        // In ForChoosingParent, only the inbox is enabled, and only when the server supports
        // sub-inboxes.
        ForChoosingParent ->
            mailboxId == MailboxInfo.INBOX_ID && MailPlusServerInfoManager.isSupportSubInbox

        AlwaysShow -> true
        // All other category are depends on count of sub-mailboxes
        else -> false
    }
}
