/*
 * Removes deleted draft messages from threads whose id is listed. The event is built either from
 * one draft message or from lists of draft and thread ids.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.message.IfMessage
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class DraftDeletedEvent : BaseMessageMayDisappearEvent {
    private val draftIdList = ArrayList<Long>()
    private val threadIdList = ArrayList<Long>()

    constructor(draftMessage: IfMessage) {
        draftIdList.add(draftMessage.id)
        threadIdList.add(draftMessage.threadId)
    }

    constructor(draftIds: List<Long>, threadIds: List<Long>) {
        draftIdList.addAll(draftIds)
        threadIdList.addAll(threadIds)
    }

    override fun updateThread(
            messageThreadPreview: MessageThreadPreview): Boolean {
        val containThread = threadIdList.contains(messageThreadPreview.id)
        if (containThread) {
            // Every listed draft id is passed to each matching thread, not only the drafts of that
            // thread.
            messageThreadPreview.removeMessages(draftIdList)
        }
        return containThread
    }

}
