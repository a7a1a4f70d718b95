/*
 * Moves the given message threads to a target mailbox with one ApiThread set-mailbox request. The
 * request also carries operateMailboxId and the conversation-mode flag.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiThread
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadMoveMailboxWork(workEnvironment: WorkEnvironment,
                            private val idList: List<Long>, // messageThread id list
                            private val targetMailboxId: Int,
                            private val operateMailboxId: Int
) : BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        // The preference is read when the request is prepared, not at construction, so the flag
        // matches the setting at send time.
        val useConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
        return ApiThread().setAsSetMailbox(idList, targetMailboxId, operateMailboxId, useConversationMode)
    }
}
