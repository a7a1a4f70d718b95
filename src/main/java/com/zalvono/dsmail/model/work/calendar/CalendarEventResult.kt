/*
 * Pairs a CalendarEvent with the event's evtIcal text for an invite mail; the second constructor
 * builds both from one CalendarEventVo.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.net.vos.member.calendar.CalendarEventVo

data class CalendarEventResult(val calendarEventToUpdate: CalendarEvent, val evtIcalForInviteMail: String) {
    constructor(vo: CalendarEventVo) : this(CalendarEvent(vo), vo.evtIcal)
}
