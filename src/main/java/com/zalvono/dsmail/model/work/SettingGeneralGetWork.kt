/*
 * Fetches general settings from the mail server. On a successful response it copies SMTP detection
 * and delay-send support onto the shared account manager. It also publishes the server's
 * conversation mode through the environment's subject. Only when isForNewLogin is true is that
 * mode also saved as the stored preference; other fetches publish it and leave the preference
 * unchanged.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.net.request.ApiSettingGeneral
import com.zalvono.dsmail.net.vos.response.SettingGeneralResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall

/**
 * Do api call request to get server general setting.
 * [isForNewLogin] determines whether this work is used when new login
 * to initialize some parameter values.
 *
 */
class SettingGeneralGetWork(
    private val workEnvironment: MailWorkEnvironment,
    private val isForNewLogin: Boolean
) : BaseMailClientApiRequestWork<Unit, SettingGeneralResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<SettingGeneralResponseVo> {
        return ApiSettingGeneral().setAsGetGeneralSetting()
    }

    override fun onHandleResponse(responseVo: SettingGeneralResponseVo) {
        // A response without success changes nothing, not even the subject.
        if (responseVo.isSuccess) {
            val accountManager = StatusManager.getAccountManagerInstance()
            accountManager.isEnableSmtpDetect = responseVo.isEnableSmtpDetect
            accountManager.isSupportDelaySend = responseVo.isEnableDelaySend
            val isUseConversationMode = responseVo.isUseConversationMode
            // Emitted on every successful fetch, whatever isForNewLogin is.
            workEnvironment.subjectServerConversationMode.onNext(isUseConversationMode)
            if (isForNewLogin) {
                PreferenceUtilities.setUseConversationMode(
                    workEnvironment,
                    isUseConversationMode
                )
            }
        }
    }
}
