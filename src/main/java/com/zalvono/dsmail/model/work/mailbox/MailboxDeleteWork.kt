/*
 * Sends one request that deletes every mailbox in the given id list. The user's conversation-mode
 * preference is sent along with it, and the response is only a basic success or failure.
 */
package com.zalvono.dsmail.model.work.mailbox

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMailbox
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * This work is to delete mailboxes of given mailbox ids.
 */
class MailboxDeleteWork(workEnvironment: WorkEnvironment,
                        mailboxIdList: MutableList<Int>) : BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    /**
     * A private copy, so the ids sent do not follow later edits to the list the caller passed in.
     */
    private val mMailboxIdList: MutableList<Int> = ArrayList(mailboxIdList)

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        // The preference is read when the request is prepared, not when the work is constructed.
        val isUseConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
        return ApiMailbox().setAsDelete(mMailboxIdList, isUseConversationMode)
    }
}
