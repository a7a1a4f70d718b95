/*
 * Requests the mail client's quota info and stores it in the account manager as a
 * MailClientQuotaInfo built from the response data.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.data.MailClientQuotaInfo
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMailClientInfo
import com.zalvono.dsmail.net.vos.response.MailClientQuotaInfoResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * The caller picks Result freely. The handler only updates the account manager and sets no typed
 * result.
 */
class MailClientInfoGetQuotaInfoWork<Result>(workEnvironment: WorkEnvironment) : BaseMailClientApiRequestWork<Result, MailClientQuotaInfoResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<MailClientQuotaInfoResponseVo> = ApiMailClientInfo().setAsGetQuotaInfo()

    override fun onHandleResponse(responseVo: MailClientQuotaInfoResponseVo) =
            StatusManager.getAccountManagerInstance().setMailClientQuotaInfo(MailClientQuotaInfo(responseVo.data))

}
