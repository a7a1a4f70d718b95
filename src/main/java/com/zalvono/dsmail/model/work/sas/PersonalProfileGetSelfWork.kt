/*
 * Fetches the user's own profile with the get-self request and stores its self account in the
 * calendar preferences through CalendarPreferenceUtils.
 */
package com.zalvono.dsmail.model.work.sas

import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.net.request.sas.ApiPersonalProfile
import com.zalvono.dsmail.net.vos.response.sas.PersonalProfileGetSelfResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class PersonalProfileGetSelfWork(workEnvironment: WorkEnvironment) :
    AbstractApiRequestWork<Unit, PersonalProfileGetSelfResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<PersonalProfileGetSelfResponseVo> =
        ApiPersonalProfile().setAsGetSelf()

    /**
     * Each response overwrites the stored self account for this work's environment; no other field
     * of the response is kept.
     */
    override fun onHandleResponse(responseVo: PersonalProfileGetSelfResponseVo) {
        CalendarPreferenceUtils.setSelfAccount(workEnvironment, responseVo.selfAccount)
    }
}
