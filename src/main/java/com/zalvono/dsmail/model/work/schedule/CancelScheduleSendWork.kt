/*
 * Sends a cancel-scheduled-send request for the given message ids through ApiDraft. The result
 * type is Unit and no response handling is overridden, so the outcome rests on the base request
 * work.
 */
package com.zalvono.dsmail.model.work.schedule

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiDraft
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CancelScheduleSendWork(workEnvironment: WorkEnvironment, private val messageIdList: List<Long>) :
    BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {
    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        // The whole id list goes in one request, so cancelling several scheduled messages costs a
        // single call.
        return ApiDraft().setAsCancelScheduleSend(messageIdList)
    }
}
