/*
 * Builds the API request that sets the mailbox of a single message id to mailboxId, passing along
 * the user's conversation-mode preference, with a Unit result type.
 */
package com.zalvono.dsmail.model.work.message

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMessage
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MessageSetMailboxFromNotificationWork(workEnvironment: WorkEnvironment, private val messageId: Long, private val mailboxId: Int) :
    BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        // Read each time the request is prepared rather than at construction, so the setting in
        // effect at that moment is sent; unlike MessageSetReadWork, it is consulted
        // unconditionally.
        val useConversationMode =
            PreferenceUtilities.getUseConversationMode(workEnvironment)
        return ApiMessage().setAsSetMailboxSingleId(messageId, mailboxId, useConversationMode)
    }
}
