/*
 * Sends one label-create request built from name, color and parent id, and records the id from the
 * server's reply.
 */
package com.zalvono.dsmail.model.work.label

import com.zalvono.dsmail.model.data.label.LabelColor
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiLabel
import com.zalvono.dsmail.net.vos.response.LabelCreateVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class LabelCreateWork constructor(
        workEnvironment: WorkEnvironment,
        private val mLabelName: String,
        private val mLabelColor: LabelColor,
        private val mParentId: Int
) : BaseMailClientApiRequestWork<Unit, LabelCreateVo>(workEnvironment) {

    /**
     * Stays 0 until onHandleResponse runs, so a reader such as LabelCreateAndUpdateWork sees 0 if
     * no response was handled; only this class can change it.
     */
    var resultLabelId: Int = 0
        private set

    override fun onPrepareRequestCall(): ApiRequestCall<LabelCreateVo> {
        return ApiLabel().setAsCreate(mLabelName, mLabelColor, mParentId)
    }

    override fun onHandleResponse(responseVo: LabelCreateVo) {
        resultLabelId = responseVo.id
    }
}
