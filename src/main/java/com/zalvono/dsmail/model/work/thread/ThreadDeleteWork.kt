/*
 * Builds one API request that deletes the threads with the given ids.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiThread
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadDeleteWork(
    workEnvironment: WorkEnvironment,
    private val idList: List<Long>,
) : BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        // The conversation-mode setting is read when the call is built, so it reflects the
        // preference at that moment rather than at construction.
        val useConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
        return ApiThread().setAsDelete(idList, useConversationMode)
    }
}
