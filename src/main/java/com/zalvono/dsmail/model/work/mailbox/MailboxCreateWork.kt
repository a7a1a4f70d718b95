/*
 * Sends one mailbox-create request with the given name and parent id. The MailboxCreateVo response
 * is not turned into a result, because the work's result type is Unit.
 */
package com.zalvono.dsmail.model.work.mailbox

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMailbox
import com.zalvono.dsmail.net.vos.response.mailbox.MailboxCreateVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * This work is to create a mailbox with given mailbox name and parent.
 */
class MailboxCreateWork(workEnvironment: WorkEnvironment,
                        private val mMailboxName: String,
                        private val mParentId: Int) : BaseMailClientApiRequestWork<Unit, MailboxCreateVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<MailboxCreateVo> {
        // The Int parent id is widened to Long, which is the type ApiMailbox.setAsCreate takes.
        return ApiMailbox().setAsCreate(mMailboxName, mParentId.toLong())
    }
}
