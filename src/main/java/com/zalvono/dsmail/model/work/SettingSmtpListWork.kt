/*
 * Fetches the SMTP settings from the server and keeps the returned settings object for callers to
 * read through smtpVoList after the work finishes.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiSettingSmtp
import com.zalvono.dsmail.net.vos.member.SettingSmtpVo
import com.zalvono.dsmail.net.vos.response.SettingSmtpListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class SettingSmtpListWork(workEnvironment: WorkEnvironment) :
    BaseMailClientApiRequestWork<Unit, SettingSmtpListResponseVo>(workEnvironment) {

    private lateinit var smtpVo: SettingSmtpVo

    override fun onPrepareRequestCall(): ApiRequestCall<SettingSmtpListResponseVo> {
        return ApiSettingSmtp().setAsListSmtp()
    }

    override fun onHandleResponse(responseVo: SettingSmtpListResponseVo) {
        if (responseVo.isSuccess) {
            smtpVo = responseVo.settingSmtp
        }
    }

    /**
     * Returns one settings object; reading it before a successful response was handled throws
     * UninitializedPropertyAccessException because smtpVo is lateinit.
     */
    val smtpVoList: SettingSmtpVo get() = smtpVo

}
