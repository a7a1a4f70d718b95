/*
 * Saves a composed message into a remote draft and then sends that draft, as one compound work
 * whose result is the id of the sent message. The draft id is chosen once, when the request list
 * is built, and both sub-works receive it.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.net.request.ApiDraft
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class DraftSetAndSendWork(
        workEnvironment: WorkEnvironment,
        private val composingMessage: ComposingMessage,
        private val remoteSavedDraftId: Long?,
        private val scheduleSecond: Int = ApiDraft.NO_SCHEDULE_TIME
) : AbstractApiCompoundWork<Long>(workEnvironment, true), HasResultMessageId {

    private lateinit var draftSendWork: DraftSendWork

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        // A draft id already saved on the server takes priority; when it is null, the composing
        // message's own draft id is used.
        val draftId = remoteSavedDraftId ?: composingMessage.draftId
        val copyToMailboxIdList = composingMessage.copyToMailboxIdList

        val work = DraftSetWork(workEnvironment, draftId, composingMessage)
        draftSendWork = DraftSendWork(workEnvironment, draftId, copyToMailboxIdList, scheduleSecond)
        // The set work is placed ahead of the send work for the same draft.
        return listOf(work, draftSendWork)
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Long>?) {
        workStatusHandler?.result = resultMessageId
    }

    override val resultMessageId: Long
        get() = draftSendWork.resultMessageId

}
