/*
 * Sends a delete request for the event with the given id, forwarding the optional invite-mail
 * details. It produces no result value and always reports that the full event was deleted.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CalendarEventDeleteWork(
    workEnvironment: WorkEnvironment,
    private val evtId: Long,
    private val inviteMailInfo: ServerInviteMailInfo?
) : BaseCalendarApiRequestWork<Unit, BasicResponseVo>(workEnvironment), HasCalendarEventDeleteResult {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiCalendarEvent().setAsDelete(evtId, inviteMailInfo)
    }

    /**
     * Returns true unconditionally, whatever the id or invite details passed in.
     */
    override fun isFullEventDeleted(): Boolean {
        return true
    }
}
