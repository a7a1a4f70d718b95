/*
 * Sends one request for a mailbox path with a boolean flag, built by ApiMailbox().setAsSubscribe.
 * The response is a BasicResponseVo that only the base class handles, and the work yields no
 * result.
 */
package com.zalvono.dsmail.model.work.mailbox

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMailbox
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailboxSubscribeWork(workEnvironment: WorkEnvironment, private val mMailboxPath: String, private val mIsSubscribe: Boolean) : BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiMailbox().setAsSubscribe(mMailboxPath, mIsSubscribe)
    }
}
