/*
 * Requests the mail client info and stores the response in the account manager as a
 * MailClientInfo. The constructor flag chooses which error interpreter turns failed responses into
 * errors.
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
import com.zalvono.sylib.syapi.webapi.request.ApiRequest
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylibx.inappupdate.common.ext.require

class MailClientInfoGetInfoWork @JvmOverloads constructor(workEnvironment: WorkEnvironment,
                                private var mTreatNoPermissionAsLoginFail: Boolean = false) : BaseMailClientApiRequestWork<Unit, MailClientInfoResponseVo>(workEnvironment) {
    override fun onPrepareRequestCall(): ApiRequestCall<MailClientInfoResponseVo> = ApiMailClientInfo().setAsGetInfo()
    override fun onHandleResponse(responseVo: MailClientInfoResponseVo) {
        StatusManager.getAccountManagerInstance().setMailClientInfo(MailClientInfo(responseVo.mailClientInfo))
    }

    override fun generateWebApiErrorInterpreter(): WebApiErrorInterpreter {
        // When the flag is set, the interpreter is built from the environment's context and the
        // current request. The !! throws if the context is null. Without the flag, the base class
        // interpreter is used.
        return if (mTreatNoPermissionAsLoginFail) MailClientGetInfoErrorInterpreter(workEnvironment.context!!, apiRequest.require<ApiRequest>())
        else super.generateWebApiErrorInterpreter()
    }
}
