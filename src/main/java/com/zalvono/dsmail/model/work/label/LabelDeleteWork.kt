/*
 * Sends one label-delete request for a list of ids and overrides no response handling, so the
 * reply is left to the base class.
 */
package com.zalvono.dsmail.model.work.label

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiLabel
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class LabelDeleteWork
constructor(
        workEnvironment: WorkEnvironment,
        labelIdList: List<Int>
) : BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    // This work's own copy of the ids, fixed at construction.
    private val mLabelIdList: List<Int> = ArrayList(labelIdList)

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiLabel().setAsDelete(mLabelIdList)
    }
}
