/*
 * Sends one mailbox update request built from a mailbox id, an optional name and an optional
 * parent id. The response is a BasicResponseVo, and the work yields no result value (Unit).
 */
package com.zalvono.dsmail.model.work.mailbox

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMailbox
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailboxSetWork(workEnvironment: WorkEnvironment,
                     private val mMailboxId: Int,
                     private val mMailboxName: String?,
                     private val mParentId: Int?) : BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {
    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        // The nullable name and parent are passed through unchanged.
        return ApiMailbox().setAsSet(mMailboxId, mMailboxName, mParentId)
    }
}
