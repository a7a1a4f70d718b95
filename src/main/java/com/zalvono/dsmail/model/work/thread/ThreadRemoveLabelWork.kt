/*
 * Removes the given label ids from the given message threads with one ApiThread remove-label
 * request.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiThread
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadRemoveLabelWork(workEnvironment: WorkEnvironment,
                            private val threadIdList: List<Long>, // messageThread id list
                            private val toBeRemovedLabelIdList: List<Int>
) : BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        // Reading the conversation-mode preference here ties the request to the setting at the
        // moment it is prepared, rather than when the work was created.
        val useConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
        return ApiThread().setAsRemoveLabel(threadIdList, toBeRemovedLabelIdList, useConversationMode)
    }
}
