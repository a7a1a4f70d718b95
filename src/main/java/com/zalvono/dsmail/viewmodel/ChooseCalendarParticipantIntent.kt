/*
 * Actions that a participant-choosing screen sends, each carrying its own data. pressReturn
 * defaults to false, so plain typing and the return key both use UpdateInput.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant

sealed class ChooseCalendarParticipantIntent {
    data class UpdateInput(val input: String, val pressReturn: Boolean = false) : ChooseCalendarParticipantIntent()
    data class AddParticipant(val participant: CalendarEventParticipant) : ChooseCalendarParticipantIntent()
    data class RemoveParticipant(val participant: CalendarEventParticipant) : ChooseCalendarParticipantIntent()
    data class ClickClose(val check: Boolean) : ChooseCalendarParticipantIntent()
}
