/*
 * Backs a screen that edits a calendar event's participant list, holding all screen data in a
 * StateFlow of ChooseCalendarParticipantUiState that only this class writes. The UI sends intents
 * through dispatch, and one-shot effects such as alerts, focus and navigation are appended to
 * uiStateEventList until the UI removes each by id through eventConsumed. init must run before any
 * check of changes, since the original list it stores is what close requests compare against.
 * Typed text is matched against account and contact candidates, and every add or remove passes
 * through setupOrganizerIfNeeded so that the organizer entry stays consistent.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.invite.CalendarAttendeeManager
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.data.address.EmailAddress
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ChooseCalendarParticipantViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Read again on every access; when there is no user component it is null, so the candidate
     * lists come out empty and getDescription returns "".
     */
    private val attendeeManager: CalendarAttendeeManager?
        get() = App.getInstance().userComponent?.calendarAttendeeManager()

    /**
     * Assigned only by init; checkParticipantChanged reads it and throws if init has not run.
     */
    private lateinit var originalParticipantList: List<CalendarEventParticipant>

    /** Account candidates, excluding the own account */
    private val accountCandidates: List<ParticipantCandidate.Account> by lazy {
        // Computed once on first use, so later account changes are not seen by this instance.
        attendeeManager?.getAccountList()
            ?.map { ParticipantCandidate.Account(it) }
            ?.filter { !it.isSelf }
            ?: listOf()
    }

    /**
     * May hold the same address more than once, which AddParticipant counts to detect duplicates.
     */
    private val accountMails: List<String> by lazy { accountCandidates.map { it.participantEmail } }

    /** Contact candidates, excluding the own email and contacts already listed as accounts */
    private val contactCandidates: List<ParticipantCandidate.Contact> by lazy {
        attendeeManager?.contactList?.let { contacts ->
            val selfAccountEmail = CalendarPreferenceUtils.getSelfAccountEmail()
            // Accounts are removed by comparing description text, not email, so a contact survives
            // if its description differs from every account's.
            contacts.filter { selfAccountEmail != it.mail }.map { contact ->
                ParticipantCandidate.Contact(contact)
            }.filter { contact ->
                // remove if contact and account are duplicated
                accountCandidates.none { it.description == contact.description }
            }
        } ?: listOf()
    }

    private val _uiState = MutableStateFlow(ChooseCalendarParticipantUiState())
    val uiState: StateFlow<ChooseCalendarParticipantUiState> = _uiState.asStateFlow()

    fun init(originalParticipantList: List<CalendarEventParticipant>) {
        this.originalParticipantList = originalParticipantList
        // Each call appends another FocusInput event and replaces the participants wholesale.
        _uiState.update { currentUiState ->
            currentUiState.copy(
                participants = originalParticipantList,
                uiStateEventList = currentUiState.uiStateEventList + ChooseCalendarParticipantUiStateEvent.FocusInput
            )
        }
    }

    fun dispatch(chooseCalendarParticipantIntent: ChooseCalendarParticipantIntent) {
        when (chooseCalendarParticipantIntent) {
            is ChooseCalendarParticipantIntent.ClickClose -> {
                // With check false the comparison is skipped and the screen navigates back
                // directly.
                val event = if (chooseCalendarParticipantIntent.check && checkParticipantChanged()) {
                    ChooseCalendarParticipantUiStateEvent.ShowCloseConfirmDialog
                } else {
                    ChooseCalendarParticipantUiStateEvent.NavigateBack
                }

                _uiState.update { currentUiState ->
                    currentUiState.copy(
                        uiStateEventList = currentUiState.uiStateEventList + event,
                    )
                }
            }

            is ChooseCalendarParticipantIntent.AddParticipant -> {
                _uiState.update { currentUiState ->
                    val participants = setupOrganizerIfNeeded(currentUiState.participants + chooseCalendarParticipantIntent.participant)
                    // Holds whatever the add step introduced, here both X and the generated
                    // organizer, so the duplicate check covers both.
                    val newParticipants = participants - currentUiState.participants.toSet()

                    val isEmailDuplicated = newParticipants.filter {
                        it.getType() == CalendarEventParticipant.Type.DSM
                    }.any { newParticipant ->
                        val email = newParticipant.email
                        val countInAccount = accountMails.count { account ->
                            account == email
                        }
                        // Duplicated when the address belongs to two or more accounts, or when a
                        // self participant's address is among the non-self accounts; for example
                        // two accounts sharing one mail give a count of 2 and raise the alert.
                        countInAccount > 1 || (newParticipant.isSelf && accountMails.contains(email))
                    }

                    // On a duplicate only the alert is queued; input, candidates and participants
                    // stay as they were.
                    if (isEmailDuplicated) {
                        currentUiState.copy(
                            uiStateEventList = currentUiState.uiStateEventList + ChooseCalendarParticipantUiStateEvent.ShowAlert(
                                messageResId = R.string.error_calendar_email_is_duplicated
                            ),
                        )
                    } else {
                        currentUiState.copy(
                            input = "",
                            participants = participants,
                            candidates = listOf(),
                        )
                    }
                }
            }

            is ChooseCalendarParticipantIntent.RemoveParticipant -> {
                _uiState.update { currentUiState ->
                    currentUiState.copy(
                        input = "",
                        participants = setupOrganizerIfNeeded(currentUiState.participants - chooseCalendarParticipantIntent.participant),
                        candidates = listOf(),
                    )
                }
            }

            is ChooseCalendarParticipantIntent.UpdateInput -> {
                // Return with text that is not a valid address falls through to filtering, so
                // nothing is added.
                if (chooseCalendarParticipantIntent.pressReturn && EmailAddress.fromNameAddress("", chooseCalendarParticipantIntent.input).isValid()) {
                    addParticipantFromInput(chooseCalendarParticipantIntent.input)
                } else {
                    filterCandidateParticipants(chooseCalendarParticipantIntent.input)
                }
            }
        }
    }

    private fun checkParticipantChanged(): Boolean {
        // Compared as sets, so a reordered list with the same people counts as unchanged.
        return uiState.value.participants.toSet() != originalParticipantList.toSet()
    }

    fun eventConsumed(id: Long) {
        _uiState.update { currentUiState ->
            currentUiState.copy(
                uiStateEventList = currentUiState.uiStateEventList.filterNot { it.id == id }
            )
        }
    }

    fun getDescription(calendarEventParticipant: CalendarEventParticipant): String =
        attendeeManager?.getDescription(calendarEventParticipant) ?: ""

    private fun setupOrganizerIfNeeded(participants: List<CalendarEventParticipant>): List<CalendarEventParticipant> {
        // No organizer means one generated from self is appended, e.g. [A] becomes [A, organizer],
        // and an empty list becomes [organizer].
        val hasOrganizer = participants.any { it.getRole() == CalendarEventParticipant.Role.ORGANIZER }
        if (!hasOrganizer) {
            return participants + CalendarEventParticipant.generateOrganizerBySelf()
        }
        // Reached only when an organizer exists, so a list of size one is a lone organizer and is
        // cleared.
        if (participants.size == 1) {
            return listOf()
        }
        return participants
    }

    /**
     * Called when return is pressed with a valid email address as input.
     * Uses a matching account candidate if there is one, otherwise creates an EMAIL participant.
     */
    private fun addParticipantFromInput(input: String) {
        val currentParticipants = uiState.value.participants
        // Matched ignoring case; an address already listed just clears the input and candidates.
        if (currentParticipants.any { it.email.equals(input, ignoreCase = true) }) {
            _uiState.update { currentUiState ->
                currentUiState.copy(
                    input = "",
                    candidates = listOf(),
                )
            }
        } else if (CalendarPreferenceUtils.getSelfAccountEmail() == input) {
            _uiState.update { currentUiState ->
                currentUiState.copy(
                    input = "",
                    candidates = listOf(),
                    uiStateEventList = currentUiState.uiStateEventList + ChooseCalendarParticipantUiStateEvent.ShowAlert(
                        messageResId = R.string.add_self_to_attendee_warning
                    ),
                )
            }
        } else {
            // Only Account candidates currently shown are searched, by email or name ignoring
            // case; otherwise an EMAIL participant is made with the input as both name and email.
            uiState.value.let { uiState ->
                val newParticipant: CalendarEventParticipant = uiState.candidates.filterIsInstance<ParticipantCandidate.Account>().firstOrNull {
                    it.participantEmail.equals(input, ignoreCase = true) || it.participantName.equals(input, ignoreCase = true)
                }?.toCalendarEventParticipant() ?: CalendarEventParticipant.generateForNewInvite(
                    type = CalendarEventParticipant.Type.EMAIL,
                    name = input,
                    email = input,
                    isRealEmail = true
                )

                // Goes back through dispatch so the duplicate check and organizer setup apply just
                // as for a picked candidate.
                dispatch(ChooseCalendarParticipantIntent.AddParticipant(newParticipant))
            }
        }
    }

    private fun filterCandidateParticipants(input: String) {
        val trimmedInput = input.trim()
        // Whitespace-only input is stored as empty and hides all candidates.
        if (trimmedInput.isEmpty()) {
            _uiState.update { currentUiState ->
                currentUiState.copy(
                    input = trimmedInput,
                    candidates = listOf()
                )
            }
        } else {
            val currentParticipants = uiState.value.participants
            // Accounts already present are hidden, matched by email or, for DSM participants, by
            // name.
            val filteredAccounts = accountCandidates.filter { account ->
                currentParticipants.none {
                    // DSM participants are also matched by name
                    (it.isTypeDsm() && it.name == account.participantName) || it.email == account.participantEmail
                }
            }
            val filteredContactList = contactCandidates.filter { contact ->
                currentParticipants.none {
                    it.email == contact.participantEmail
                }
            }

            // Accounts come before contacts; a case-insensitive substring test on description
            // means "ann" matches "Joanna".
            val finalList = (filteredAccounts + filteredContactList).filter { participantCandidate ->
                participantCandidate.description.contains(trimmedInput, true)
            }

            // The trimmed text, not the raw input, is written back as the field value.
            _uiState.update { currentUiState ->
                currentUiState.copy(
                    input = trimmedInput,
                    candidates = finalList
                )
            }
        }
    }
}
