/*
 * Builds one compound job that emails the participants of a calendar event, with cancellation,
 * new-invite and update mails. onPrepareRequestWorkList goes through the recipients' cancel,
 * invite and update sets and turns each participant into one send-mail request work. A participant
 * is skipped if it has no non-empty address in participantMailMap, and invites and updates are
 * also skipped without a non-empty token in participantTokenMap. The event, its iCalendar text and
 * the apply policy are read from inviteMailInfo through getters. A cancellation sent to a former
 * attendee gets an event and iCalendar text rewritten so that person is the only attendee listed.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailContentUtil
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.work.sas.CalendarSendInviteMailWork
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CalendarSendInviteMailComplexWork(
    workEnvironment: WorkEnvironment,
    private val inviteMailInfo: CalendarInviteMailUtil.InviteMailInfo,
    private val participantMailMap: Map<CalendarEventParticipant, String>,
    private val participantTokenMap: Map<CalendarEventParticipant, String>
) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    /**
     * These getters read inviteMailInfo on every access and cache nothing.
     */
    private val calendarEvent: CalendarEvent
        get() = inviteMailInfo.calendarEvent
    private val evtIcal: String
        get() = inviteMailInfo.evtIcal
    private val applyPolicy: CalendarEventIntent.ApplyPolicy?
        get() = inviteMailInfo.applyPolicy

    /**
     * True only for a participant who is absent from the current event and is not the organizer.
     * For example, an attendee removed from the event gives true, while someone still in the list
     * or the organizer gives false.
     */
    private fun isNeedToModifyParticipantForCancel(participant: CalendarEventParticipant) =
        when {
            calendarEvent.participants.contains(participant) -> false
            participant.getRole() == CalendarEventParticipant.Role.ORGANIZER -> false
            else -> true
        }

    private fun getEventForCancel(participant: CalendarEventParticipant): CalendarEvent =
        if (!isNeedToModifyParticipantForCancel(participant)) calendarEvent
        else calendarEvent.copy(
            participants = calendarEvent.participants.toMutableList().apply {
                // Drops every attendee and keeps non-attendee roles such as the organizer, then
                // appends the cancelled participant so the cancel mail lists only that person.
                removeAll { it.getRole() == CalendarEventParticipant.Role.ATTENDEE }
                add(participant)
            }
        )

    /**
     * Removes every ATTENDEE property carrying a mailto address and inserts one folded ATTENDEE
     * line for the participant before each END:VEVENT that sits between CRLFs. If no END:VEVENT
     * matches that pattern, the result lists no attendee at all.
     */
    private fun getEventIcalForCancel(participant: CalendarEventParticipant): String {
        if (!isNeedToModifyParticipantForCancel(participant)) {
            return evtIcal
        }

        // Create participant ICAL string
        val attendeeIcal =
            "ATTENDEE;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:mailto:\r\n ${participant.email}\r\n"

        // Remove existing attendees
        val regex = Regex("ATTENDEE;[^:]+:mailto:[^@]+@[^@\\s]+\\s*")

        // Insert the attendee right before END:VEVENT
        return evtIcal.replace(regex, "").replace(Regex("\\r\\nEND:VEVENT\\r\\n"),
            "\r\n$attendeeIcal" + "END:VEVENT\r\n")
    }

    /**
     * Works are queued with all cancellations first, then invites, then updates; mapNotNull drops
     * participants that yield no work.
     */
    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<Unit, *>> = with(inviteMailInfo.recipients) {
        ArrayList<AbstractApiRequestWork<Unit, *>>().apply {
            addAll(cancelSet.mapNotNull { getCancelMailWork(it) })
            addAll(inviteSet.mapNotNull { getInviteMailWork(it) })
            addAll(updateSet.mapNotNull { getUpdateMailWork(it) })
        }
    }

    private fun getCancelMailContent(participant: CalendarEventParticipant): String =
        CalendarInviteMailContentUtil.generateCancelHtml(getEventForCancel(participant), applyPolicy)

    private fun getInviteMailContent(calendarEventParticipant: CalendarEventParticipant, token: String): String =
        CalendarInviteMailContentUtil.generateInviteHtml(calendarEvent, applyPolicy, calendarEventParticipant.email, token)

    private fun getUpdateMailContent(calendarEventParticipant: CalendarEventParticipant, token: String): String =
        CalendarInviteMailContentUtil.generateUpdateHtml(calendarEvent, applyPolicy, calendarEventParticipant.email,
            token, inviteMailInfo.recipients, inviteMailInfo.eventDifferential)

    /**
     * Cancel mails need only an address, not a token. applyAsSubEvent is true when the event is
     * itself a sub-event or the policy is SINGLE.
     */
    private fun getCancelMailWork(participant: CalendarEventParticipant): AbstractApiRequestWork<Unit, *>? =
        participantMailMap[participant]?.takeIf { it.isNotEmpty() }?.run {
            CalendarSendCancelInviteMailWork(
                workEnvironment,
                getEventForCancel(participant),
                getEventIcalForCancel(participant),
                receiverMail = this,
                body = getCancelMailContent(participant),
                applyAsSubEvent = calendarEvent.isSubEvent || applyPolicy == CalendarEventIntent.ApplyPolicy.SINGLE
            )
        }

    private fun getInviteMailWork(participant: CalendarEventParticipant): AbstractApiRequestWork<Unit, *>? =
        participantMailMap[participant]?.takeIf { it.isNotEmpty() }?.run mail@{
            participantTokenMap[participant]?.takeIf { it.isNotEmpty() }?.run {
                CalendarSendInviteMailWork(
                    workEnvironment,
                    calendarEvent,
                    evtIcal,
                    receiverMail = this@mail,
                    body = getInviteMailContent(participant, this),
                    isForNewInvite = true
                )
            }
        }

    /**
     * This matches the invite path except that isForNewInvite is false. The body also carries the
     * recipients and eventDifferential, so the mail can show what changed.
     */
    private fun getUpdateMailWork(participant: CalendarEventParticipant): AbstractApiRequestWork<Unit, *>? =
        participantMailMap[participant]?.takeIf { it.isNotEmpty() }?.run mail@{
            participantTokenMap[participant]?.takeIf { it.isNotEmpty() }?.run {
                CalendarSendInviteMailWork(
                    workEnvironment,
                    calendarEvent,
                    evtIcal,
                    receiverMail = this@mail,
                    body = getUpdateMailContent(participant, this),
                    isForNewInvite = false
                )
            }
        }
}
