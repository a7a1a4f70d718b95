/*
 * Creates a new message and sends it in one request, optionally scheduled. The id returned by the
 * server is exposed both as the work result and through HasResultMessageId.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.net.request.ApiDraft
import com.zalvono.dsmail.net.vos.response.draft.DraftSendVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

internal class DraftCreateAndSendWork(
        workEnvironment: WorkEnvironment,
        private val message: ComposingMessage,
        private val scheduleSecond: Int = ApiDraft.NO_SCHEDULE_TIME) :
        BaseDraftSendWork<Long?>(workEnvironment), HasResultMessageId {

    /**
     * Stays 0 until a response is handled, so a result read before or without a response is 0.
     */
    private var resultDraftId: Long = 0

    override fun onPrepareRequestCall(): ApiRequestCall<DraftSendVo> = ApiDraft().setAsSendNewMessage(message, scheduleSecond)

    override fun onHandleResponse(responseVo: DraftSendVo) {
        resultDraftId = responseVo.id
    }

    /**
     * Passes the same id that resultMessageId reports; when the handler is null, nothing is set.
     */
    override fun onSetResult(workStatusHandler: WorkStatusHandler<Long?>?) {
        workStatusHandler?.setResult(resultMessageId)
    }

    override val resultMessageId: Long
        get() = resultDraftId
}
