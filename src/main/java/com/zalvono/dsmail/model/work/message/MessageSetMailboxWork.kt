/*
 * Builds the API request that sets mailboxId for every id in messageIdList, with a Unit result
 * type. Unlike the sibling works, this one keeps the caller's list reference instead of copying
 * it.
 */
package com.zalvono.dsmail.model.work.message

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMessage
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MessageSetMailboxWork(workEnvironment: WorkEnvironment, private val messageIdList: List<Long>, private val mailboxId: Int) :
    BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiMessage().setAsSetMailbox(messageIdList, mailboxId)
    }
}
