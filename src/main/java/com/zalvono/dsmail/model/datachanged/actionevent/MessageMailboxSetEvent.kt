/*
 * Moves the given messages to a target mailbox inside a thread, and returns what the thread's
 * updateMessages call reports.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class MessageMailboxSetEvent(private val messageIdList: List<Long>,
                             private val toMailboxId: Int) : BaseMessageMayDisappearEvent() {

    override fun updateThread(messageThreadPreview: MessageThreadPreview): Boolean {
        return messageThreadPreview.updateMessages(messageIdList) {
            // -3 is the draft mailbox
            if (it.isScheduleSend && toMailboxId == MailboxInfo.DRAFTS_ID) {
                // Scheduled messages moved to drafts are turned into drafts before their mailbox
                // id changes.
                it.convertScheduleToDraft()
            }

            it.setMailboxId(toMailboxId)
        }
    }
}
