/*
 * Asks the server whether the user has AI console permission and saves the answer locally through
 * AIRepository, together with the work environment.
 */
package com.zalvono.dsmail.model.work.ai

import com.zalvono.dsmail.net.request.ai.ApiAIPermission
import com.zalvono.dsmail.net.vos.response.ai.AIPermissionCheckResponseVo
import com.zalvono.dsmail.repository.AIRepository
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class AICheckPermissionWork(workEnvironment: WorkEnvironment) : BaseAIApiRequestWork<Unit, AIPermissionCheckResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<AIPermissionCheckResponseVo> {
        return ApiAIPermission().setAsCheck()
    }

    /**
     * Only the hasPermission flag from the response data is persisted, and no work result is set
     * here.
     */
    override fun onHandleResponse(responseVo: AIPermissionCheckResponseVo) {
        AIRepository.setAIConsolePermissionToLocal(
            responseVo.aIPermissionCheckDataVo.hasPermission,
            workEnvironment
        )
    }

}
