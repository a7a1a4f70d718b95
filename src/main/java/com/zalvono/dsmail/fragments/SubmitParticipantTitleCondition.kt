/*
 * Checks whether a participant adapter item matches an invite status by comparing its
 * participant's status with equality.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus

internal object SubmitParticipantTitleCondition : (CalendarInviteStatus, ChooseCalendarParticipantFragment.AdapterItem.Participant) -> Boolean {
    /**
     * Because the object is a function type, it can be passed directly where a (status, item)
     * predicate is expected.
     */
    override fun invoke(
        status: CalendarInviteStatus,
        item: ChooseCalendarParticipantFragment.AdapterItem.Participant
    ): Boolean = item.calendarEventParticipant.getStatus() == status
}
