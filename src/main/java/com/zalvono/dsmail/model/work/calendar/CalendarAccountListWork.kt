/*
 * Fetches the calendar contact list, turns each entry into an attendee account record and hands
 * the whole list to the attendee manager. It then looks for the entry matching the stored
 * self-account user name and saves that entry's email as the self-account email.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.invite.CalendarAttendeeManager
import com.zalvono.dsmail.net.request.calendar.ApiCalendarContact
import com.zalvono.dsmail.net.vos.response.calendar.CalendarContactListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CalendarAccountListWork(
    workEnvironment: WorkEnvironment
) : BaseCalendarApiRequestWork<Unit, CalendarContactListResponseVo>(workEnvironment) {

    /**
     * Resolved once, when the work is built. If userComponent is null this stays null, and the
     * replacement step below is skipped silently.
     */
    private val attendeeManager = App.getInstance().userComponent?.calendarAttendeeManager()

    override fun onPrepareRequestCall(): ApiRequestCall<CalendarContactListResponseVo> {
        return ApiCalendarContact().setAsList()
    }

    override fun onHandleResponse(responseVo: CalendarContactListResponseVo) {
        super.onHandleResponse(responseVo)

        // Maps each server account one-to-one, so an empty response produces an empty list. That
        // empty list still replaces the manager's list.
        val caList = responseVo.calendarAccountVoList
            .map {
                CalendarAttendeeManager.AttendeeAccountInfo(it.userName, it.displayName, it.email, it.isRealEmail)
            }
        attendeeManager?.replaceAccountList(caList)
        // The match is on user name only. With duplicate names the first one wins, and with no
        // match the stored email is left unchanged.
        caList.firstOrNull { it.userName == CalendarPreferenceUtils.getSelfAccount() }
            ?.let {
                CalendarPreferenceUtils.setSelfAccountEmail(workEnvironment, it.email)
            }
    }
}
