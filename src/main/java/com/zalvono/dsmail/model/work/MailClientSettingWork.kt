/*
 * Fetches the mail client's settings from the server and applies them to the app.
 * onPrepareRequestCall supplies the request that the base work sends. onHandleResponse copies the
 * share-link flag onto the shared account manager and stores AI availability through AIRepository
 * with this work's environment.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.request.ApiMailClientSetting
import com.zalvono.dsmail.net.vos.response.MailClientSettingResponseVo
import com.zalvono.dsmail.repository.AIRepository
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailClientSettingWork(workEnvironment: WorkEnvironment) :
    AbstractApiRequestWork<Unit, MailClientSettingResponseVo>(
        workEnvironment
    ) {

    override fun onPrepareRequestCall(): ApiRequestCall<MailClientSettingResponseVo> {
        return ApiMailClientSetting().setAsGetInfo()
    }

    override fun onHandleResponse(responseVo: MailClientSettingResponseVo) {
        val accountManager = StatusManager.getAccountManagerInstance()
        accountManager.enableShareLink = responseVo.enableShareLink
        // store the server's AI availability locally
        AIRepository.setAIEnabledToLocal(
            canUseAI = responseVo.canUseAI,
            workEnvironment = getWorkEnvironment(),
        )
        // Logged after the local AI flag is written, on every handled response whatever value
        // canUseAI had.
        FirebaseEventUtil.logAIEnabled()

    }
}
