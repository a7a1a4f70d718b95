/*
 * Cancels scheduled sends of the given messages in threads whose id is listed, and reports whether
 * the thread was among them.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class CancelScheduleSendEvent(
    val messageIdList: List<Long>,
    private val threadIdList: List<Long>) : BaseMessageMayDisappearEvent() {

    override fun updateThread(
            messageThreadPreview: MessageThreadPreview): Boolean {
        val containThread = threadIdList.contains(messageThreadPreview.id)
        if (containThread) {
            messageThreadPreview.cancelScheduleSendMessages(messageIdList)
        }
        // Returns true even if none of the messages belongs to this thread.
        return containThread
    }

}
