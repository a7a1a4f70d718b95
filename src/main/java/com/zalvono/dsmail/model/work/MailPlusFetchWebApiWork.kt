/*
 * After the base fetch work has handled a Web API response, sets up the Mail Plus server info from
 * the environment's API manager. It then records on the push-record helper whether notifications
 * with account info are supported.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.sylib.syapi.webapi.vos.response.ApiResponseVo
import com.zalvono.sylib.syapi.webapi.work.WebApiFetchWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailPlusFetchWebApiWork(workEnvironment: WorkEnvironment) :
    WebApiFetchWork<Unit>(workEnvironment) {

    override fun onHandleResponse(responseVo: ApiResponseVo) {
        super.onHandleResponse(responseVo)

        val apiManager = workEnvironment.apiManager!!
        // Runs before the support flag is read on the next line; the !! above throws if the
        // environment has no API manager.
        MailPlusServerInfoManager.setup(apiManager)
        val isEnable = MailPlusServerInfoManager.isSupportNotificationWithAccountInfo
        PushRecordHelper
            .setSupportNotificationWithAccountInfo(workEnvironment, isEnable)
    }
}
