/*
 * Fetches invite mail tokens for the participants of an event that need one and returns them keyed
 * by participant. At construction each such participant is mapped to an IdentifierForToken. The
 * request sends those identifiers with the event id, recurrence id and iCal UID. The response's
 * token map, keyed by identifier, is translated back to participants, and onSetResult hands that
 * map to the handler.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.net.request.calendar.ApiCalendarInviteMailInit
import com.zalvono.dsmail.net.vos.response.calendar.CalendarInviteMailTokensResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class CalendarInviteMailTokenGetWork(
        workEnvironment: WorkEnvironment,
        private val calendarEvent: CalendarEvent,
        recipients: ImmediateCalendarSync.Recipients
) : BaseCalendarApiRequestWork<Map<CalendarEventParticipant, String>, CalendarInviteMailTokensResponseVo>(workEnvironment) {

    /**
     * Built once at construction with associateWith, so a participant listed twice ends up as a
     * single key.
     */
    private val identifierMap: Map<CalendarEventParticipant, CalendarEventParticipant.IdentifierForToken> =
            recipients.participantsRequireToken.associateWith {
                CalendarEventParticipant.IdentifierForToken.fromParticipant(it)
            }

    /**
     * Empty until a response is handled, so onSetResult before that hands over an empty map.
     */
    private var tokenMap: Map<CalendarEventParticipant, String> = mapOf()

    override fun onPrepareRequestCall(): ApiRequestCall<CalendarInviteMailTokensResponseVo> {
        return ApiCalendarInviteMailInit().setAsGetTokens(
                calendarEvent.id, calendarEvent.recurrenceId, calendarEvent.icalUid,
                identifierMap.values
        )
    }


    override fun onHandleResponse(responseVo: CalendarInviteMailTokensResponseVo) {
        // Lookups are by identifier: for participants A and B where the response holds only A's
        // identifier, the result is A mapped to its token and B mapped to an empty string.
        val tokens = responseVo.tokenMap
        val identifiers = identifierMap

        // Participants without a returned token get an empty one
        tokenMap = identifiers.entries.associate { identifierEntries ->
            identifierEntries.key to (tokens[identifierEntries.value] ?: "")
        }
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Map<CalendarEventParticipant, String>>) {
        workStatusHandler.setResult(this.tokenMap)
    }

}
