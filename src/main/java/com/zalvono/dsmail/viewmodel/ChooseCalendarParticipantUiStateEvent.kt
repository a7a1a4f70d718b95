/*
 * One-off UI events for the participant chooser, each an IfUiStateEvent kept in the state's
 * uiStateEventList.
 */
package com.zalvono.dsmail.viewmodel

import androidx.annotation.StringRes

sealed class ChooseCalendarParticipantUiStateEvent : IfUiStateEvent {
    data object FocusInput : ChooseCalendarParticipantUiStateEvent()
    data object NavigateBack : ChooseCalendarParticipantUiStateEvent()
    /**
     * Carries a string resource id rather than text.
     */
    data class ShowAlert(@StringRes val messageResId: Int) : ChooseCalendarParticipantUiStateEvent()
    data object ShowCloseConfirmDialog : ChooseCalendarParticipantUiStateEvent()
}
