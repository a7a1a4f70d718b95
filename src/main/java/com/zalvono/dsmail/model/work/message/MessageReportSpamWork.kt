/*
 * Builds the API request that reports the given message ids with the mReportAsSpam flag for
 * mailbox mMailboxId, with a Unit result type.
 */
package com.zalvono.dsmail.model.work.message

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMessage
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MessageReportSpamWork(workEnvironment: WorkEnvironment, idList: List<Long>,
                            private val mMailboxId: Int, private val mReportAsSpam: Boolean) :
        BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    /**
     * A new ArrayList copy, so changes the caller makes to its list afterwards don't alter the ids
     * sent.
     */
    private val mIdList: List<Long> = ArrayList(idList)

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiMessage().setAsReportSpam(mIdList, mMailboxId, mReportAsSpam)
    }
}
