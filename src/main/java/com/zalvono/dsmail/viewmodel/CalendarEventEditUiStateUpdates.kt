/*
 * Turns each action on the event edit screen into an extension function on
 * CalendarEventEditUiState. Each function hands its input (an intent, an event, a list or a day of
 * the week) to the matching piece and returns that piece's result. Pieces that take no input are
 * called straight on the state; the rest are built with their input and then invoked on it. No
 * function chains two pieces, so each call is exactly one state step.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import java.time.DayOfWeek

/**
 * The state updates that CalendarEventEditViewModel applies, each one handed to the update piece
 * that does it.
 */
internal fun CalendarEventEditUiState.summaryUpdate(intent: CalendarEventIntent.EditSummary) =
    DispatchEditSummary(intent)(this)

/**
 * No return types are written here, so each function's type is inferred from its piece, and
 * changing what a piece returns changes the signature for every caller. This one takes the current
 * location and the new name apart instead of an intent.
 */
internal fun CalendarEventEditUiState.locationUpdate(currentLocation: CalendarEventLocation, newLocationName: String) =
    DispatchEditLocationName(currentLocation, newLocationName)(this)

internal fun CalendarEventEditUiState.timeZoneIdUpdate(intent: CalendarEventIntent.EditTimeZoneId) =
    DispatchEditTimeZone(intent)(this)

/**
 * The week start comes from the caller rather than from the state, so the selector piece works
 * with whatever first day it is given.
 */
internal fun CalendarEventEditUiState.repeatSettingClickUpdate(weekStart: DayOfWeek) =
    DispatchShowRepeatSettingSelector(weekStart)(this)

// Only the end of the repeat rule is edited
internal fun CalendarEventEditUiState.repeatEndSettingClickUpdate() =
    DispatchShowCustomRepeatSetting(this)

internal fun CalendarEventEditUiState.repeatCustomSettingClickUpdate() =
    CalendarEventEditDispatchShowCustomRepeat(this)

internal fun CalendarEventEditUiState.repeatSettingsUpdate(intent: CalendarEventIntent.EditRepeatSettings) =
    DispatchEditRepeatSettings(intent)(this)

internal fun CalendarEventEditUiState.eventColorUpdate(intent: CalendarEventIntent.EditEventColor) =
    DispatchEditEventColor(intent)(this)

internal fun CalendarEventEditUiState.participantUpdate(intent: CalendarEventIntent.EditParticipant) =
    DispatchEditParticipant(intent)(this)

internal fun CalendarEventEditUiState.notifySettingUpdate(intent: CalendarEventIntent.EditNotifySetting) =
    DispatchEditNotifySetting(intent)(this)

internal fun CalendarEventEditUiState.descriptionUpdate(intent: CalendarEventIntent.EditDescription) =
    DispatchEditDescription(intent)(this)

internal fun CalendarEventEditUiState.cancelEventUpdate(event: CalendarEventEditUiStateEvent) =
    DispatchAddEvent(event)(this)

internal fun CalendarEventEditUiState.confirmServerSendMailUpdate(
    event: CalendarEventEditUiStateEvent.ConfirmServerSendMailOnDirectCreate
) = DispatchAddServerSendMailOnDirectCreate(event)(this)

/**
 * The calendar list here and the colour pairs below are supplied by the caller, not read from the
 * state.
 */
internal fun CalendarEventEditUiState.calendarSelectorShowUpdate(calendarItemList: List<CalendarItem>) =
    CalendarEventEditShowCalendarSelector(calendarItemList)(this)

internal fun CalendarEventEditUiState.eventColorSelectorShowUpdate(colorPairList: List<Pair<String, String>>) =
    CalendarEventEditShowEventColorSelector(colorPairList)(this)

internal fun CalendarEventEditUiState.confirmServerSendMailOnSubmitUpdate(
    event: CalendarEventEditUiStateEvent.ConfirmServerSendMailOnSubmit
) = CalendarEventEditGenerateSyncAddInvite(event)(this)

internal fun CalendarEventEditUiState.applyPolicyUpdate(event: CalendarEventEditUiStateEvent.ShowApplyPolicy) =
    CalendarEventEditShowApplyPolicy(event)(this)

/**
 * These three take no input and call their piece straight on the state; create start, result and
 * failure each have a piece of their own.
 */
internal fun CalendarEventEditUiState.eventCreateStartUpdate() = CalendarEventEditCreateApiStart(this)

internal fun CalendarEventEditUiState.eventCreatedUpdate() = CalendarEventEditCreateApiPostResult(this)

internal fun CalendarEventEditUiState.eventCreateFailUpdate() = CalendarEventEditCreateApiPostException(this)

internal fun CalendarEventEditUiState.eventConsumedUpdate(id: Long) = CalendarEventEditEventConsumed(id)(this)

internal fun CalendarEventEditUiState.sendInviteMailFailUpdate(
    event: CalendarEventEditUiStateEvent.ShowNoInviteMailSenderError
) = CalendarEventEditShowSendInviteMailFail(event)(this)
