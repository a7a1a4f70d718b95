/*
 * Sends an already saved remote draft by id, with copy-to mailboxes and an optional schedule. The
 * id from the response is reported both as the work result and as resultMessageId.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.net.request.ApiDraft
import com.zalvono.dsmail.net.vos.response.draft.DraftSendVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

internal class DraftSendWork(
        workEnvironment: WorkEnvironment,
        private val draftId: Long,
        private val copyToMailboxIdList: List<Int?>,
        private val scheduleSecond: Int = ApiDraft.NO_SCHEDULE_TIME) :
        BaseDraftSendWork<Long?>(workEnvironment), HasResultMessageId {

    /**
     * Only this class writes it; the value is 0 until onHandleResponse runs.
     */
    override var resultMessageId: Long = 0
        private set

    override fun onPrepareRequestCall(): ApiRequestCall<DraftSendVo> {
        return ApiDraft().setAsSendExistedDraft(draftId, copyToMailboxIdList, scheduleSecond)
    }

    override fun onHandleResponse(responseVo: DraftSendVo) {
        resultMessageId = responseVo.id
    }

    /**
     * When the handler is null, no result is set.
     */
    override fun onSetResult(workStatusHandler: WorkStatusHandler<Long?>?) {
        workStatusHandler?.setResult(resultMessageId)
    }

}
