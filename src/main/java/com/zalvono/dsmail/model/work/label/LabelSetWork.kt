/*
 * Sends one label-update request for a label id, with name, color and parent each optional, and
 * has no response handler of its own.
 */
package com.zalvono.dsmail.model.work.label

import com.zalvono.dsmail.model.data.label.LabelColor
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiLabel
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class LabelSetWork
constructor(
        workEnvironment: WorkEnvironment,
        private val mLabelId: Int,
        private val mName: String?,
        private val mLabelColor: LabelColor?,
        private val mParentId: Int?
) : BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    // The label id is required; the other three values may be null.
    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiLabel().setAsSet(mLabelId, mName, mLabelColor, mParentId)
    }
}
