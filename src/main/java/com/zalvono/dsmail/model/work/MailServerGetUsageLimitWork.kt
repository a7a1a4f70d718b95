/*
 * Requests the mail server's usage limits and stores the returned list on the shared account
 * manager, where other code can read it after this work's response is handled.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.request.ApiMailServerClient
import com.zalvono.dsmail.net.vos.response.UsageLimitResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailServerGetUsageLimitWork(workEnvironment: WorkEnvironment) :
    AbstractApiRequestWork<Unit, UsageLimitResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<UsageLimitResponseVo> {
        return ApiMailServerClient().setAsGetUsageLimit()
    }

    override fun onHandleResponse(responseVo: UsageLimitResponseVo) {
        val accountManager = StatusManager.getAccountManagerInstance()
        // Stored without checking a success flag, unlike the setting works in this package that
        // test isSuccess first.
        accountManager.setUsageLimitList(responseVo.usageLimitList)
    }
}
