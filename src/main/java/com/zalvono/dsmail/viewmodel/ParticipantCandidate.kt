/*
 * Puts address-book contacts and accounts behind one set of name, email, type and self-check
 * properties, so a list can hold both, sort them with COMPARATOR and turn any entry into a
 * participant for a new invite.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.invite.CalendarAttendeeManager
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.contact.data.ContactEntry
import com.zalvono.dsmail.model.runtime.StatusManager

sealed class ParticipantCandidate : DescriptionProvider {
    abstract val participantName: String
    abstract val participantEmail: String
    abstract val participantType: CalendarEventParticipant.Type
    abstract val isSelf: Boolean
    abstract val isRealEmail: Boolean

    data class Contact(val contactEntry: ContactEntry) : ParticipantCandidate() {
        override val participantName = contactEntry.name
        override val participantEmail = contactEntry.mail
        override val participantType = CalendarEventParticipant.Type.EMAIL
        /**
         * This is a getter, so it asks the account manager on every read rather than once at
         * construction; a contact is self when its email matches.
         */
        override val isSelf: Boolean
            get() = StatusManager.getAccountManagerInstance().isSelf(participantEmail)
        override val description = contactEntry.participantDescription
        override val isRealEmail = true
    }

    data class Account(val attendeeAccount: CalendarAttendeeManager.AttendeeAccountInfo) : ParticipantCandidate() {
        override val participantName = attendeeAccount.userName
        override val participantEmail = attendeeAccount.email
        override val participantType = CalendarEventParticipant.Type.DSM
        /**
         * Accounts decide self by user name against the stored self account, not by email as
         * contacts do.
         */
        override val isSelf: Boolean
            get() = participantName == CalendarPreferenceUtils.getSelfAccount()
        override val description = attendeeAccount.description
        override val isRealEmail = attendeeAccount.isRealEmail
    }

    companion object {
        // Accounts come before contacts; within each group, sorted by description ignoring case.
        val COMPARATOR = compareBy<ParticipantCandidate> {
            // There is no else because the sealed class has just these two subclasses; adding
            // another makes this fail to compile.
            when (it) {
                is Account -> 0
                is Contact -> 1
            }
        }.thenBy(String.CASE_INSENSITIVE_ORDER) {
            it.description
        }
    }

    /**
     * Passes the subclass's type, EMAIL for contacts and DSM for accounts, with name, email and
     * isRealEmail.
     */
    fun toCalendarEventParticipant() = CalendarEventParticipant.generateForNewInvite(
        participantType, participantName, participantEmail, isRealEmail
    )

}
