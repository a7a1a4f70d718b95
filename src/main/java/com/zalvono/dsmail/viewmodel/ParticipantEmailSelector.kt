/*
 * Function object that maps a calendar event participant to its email address, returned as a
 * CharSequence.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant

internal object ParticipantEmailSelector : (CalendarEventParticipant) -> CharSequence {
    override fun invoke(participant: CalendarEventParticipant): CharSequence {
        return participant.email
    }
}
