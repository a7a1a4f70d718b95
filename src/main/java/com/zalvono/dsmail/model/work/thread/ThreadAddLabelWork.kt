/*
 * Builds one API request that adds the given label ids to the given thread ids; only request
 * preparation is overridden.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiThread
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadAddLabelWork(
    workEnvironment: WorkEnvironment,
    private val threadIdList: List<Long>,
    private val toBeAddedLabelIdList: List<Int>,
) : BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        // The preference is read when the call is built, so the request carries the setting in
        // force at that moment rather than when the work was constructed.
        val useConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
        return ApiThread().setAsAddLabel(
            threadIdList,
            toBeAddedLabelIdList,
            useConversationMode,
        )
    }
}
