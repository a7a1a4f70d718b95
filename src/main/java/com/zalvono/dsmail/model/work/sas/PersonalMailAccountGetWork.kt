/*
 * Fetches the personal mail account and saves its self mail alias and self mail type into the
 * calendar preferences through CalendarPreferenceUtils.
 */
package com.zalvono.dsmail.model.work.sas

import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.net.request.sas.ApiPersonalMailAccount
import com.zalvono.dsmail.net.vos.response.sas.PersonalMailAccountGetResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class PersonalMailAccountGetWork constructor(workEnvironment: WorkEnvironment) :
    AbstractApiRequestWork<Unit, PersonalMailAccountGetResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<PersonalMailAccountGetResponseVo> =
        ApiPersonalMailAccount().setAsGet()

    /**
     * Alias and type are written together in one call, scoped to this work's environment, each
     * time a response is handled; nothing else from the response is kept.
     */
    override fun onHandleResponse(responseVo: PersonalMailAccountGetResponseVo) {
        CalendarPreferenceUtils.setSelfMailInfo(workEnvironment, responseVo.selfMailAlias, responseVo.selfMailType)
    }
}
