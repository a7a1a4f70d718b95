/*
 * Requests the mail client's compatibility info and stores the reported compatibility version in
 * the account manager. A constructor flag chooses how API errors are interpreted. When it is set,
 * a dedicated interpreter is built from the context and the current request; otherwise the
 * inherited one is used.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.data.MailClientInfo
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.interpreters.MailClientGetInfoErrorInterpreter
import com.zalvono.dsmail.net.request.ApiMailClientInfo
import com.zalvono.dsmail.net.vos.response.MailClientInfoResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylibx.inappupdate.common.ext.require

class MailClientInfoGetInfoCompatibilityWork<Result> @JvmOverloads constructor(
    workEnvironment: WorkEnvironment,
    private var mTreatNoPermissionAsLoginFail: Boolean = false
) : BaseMailClientApiRequestWork<Result, MailClientInfoResponseVo>(workEnvironment) {
    override fun onPrepareRequestCall(): ApiRequestCall<MailClientInfoResponseVo> {
        return ApiMailClientInfo().setAsGetInfoCompatibility()
    }

    override fun onHandleResponse(responseVo: MailClientInfoResponseVo) {
        val info = MailClientInfo(responseVo.mailClientInfo)
        // Only the compatibility version is kept from the response; the other fields of the
        // wrapped info are not stored here.
        StatusManager.getAccountManagerInstance().setCompatibilityVersion(info.compatibilityVersion)
    }

    /**
     * apiRequest.require() is read here, so this interpreter is built against the request that was
     * prepared for this work.
     */
    override fun generateWebApiErrorInterpreter(): WebApiErrorInterpreter {
        return if (mTreatNoPermissionAsLoginFail) {
            MailClientGetInfoErrorInterpreter(
                workEnvironment.context,
                apiRequest.require()
            )
        } else {
            super.generateWebApiErrorInterpreter()
        }
    }

}
