/*
 * Fetches a profile map for a list of accounts: onPrepareRequestCall builds a list request from
 * accounts, onHandleResponse stores the response's emailMap, and onSetResult hands that stored map
 * to the status handler.
 */
package com.zalvono.dsmail.model.work.sas

import com.zalvono.dsmail.net.request.sas.ApiPersonalProfile
import com.zalvono.dsmail.net.vos.response.sas.PersonalProfileListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class PersonalProfileListWork(
    workEnvironment: WorkEnvironment,
    private val accounts: List<String>
) : AbstractApiRequestWork<Map<String, String>, PersonalProfileListResponseVo>(workEnvironment) {

    /**
     * Carries the map from response handling to result delivery. It starts empty, so if no
     * response is handled the result is an empty map.
     */
    private var emailMap: Map<String, String> = emptyMap()

    override fun onPrepareRequestCall(): ApiRequestCall<PersonalProfileListResponseVo> =
        ApiPersonalProfile().setAsList(accounts)

    override fun onHandleResponse(responseVo: PersonalProfileListResponseVo) {
        emailMap = responseVo.emailMap
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Map<String, String>>) {
        workStatusHandler.setResult(emailMap)
    }
}
