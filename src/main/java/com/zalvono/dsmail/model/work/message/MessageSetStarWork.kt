/*
 * Builds the API request that sets the star state mStar on a copy of the given message ids, with a
 * Unit result type.
 */
package com.zalvono.dsmail.model.work.message

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMessage
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MessageSetStarWork(workEnvironment: WorkEnvironment, messageIdList: List<Long>,
                         private val mStar: Boolean) :
        BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    /**
     * A new ArrayList, so the caller can modify its own list afterwards without affecting the ids
     * in the request.
     */
    private val mMessageIdList: List<Long> = ArrayList(messageIdList)

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiMessage().setAsSetStar(mMessageIdList, mStar)
    }
}
