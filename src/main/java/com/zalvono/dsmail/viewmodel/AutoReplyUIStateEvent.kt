/*
 * Lists the events an auto-reply screen can be sent as sealed subtypes, so a `when` over them can
 * cover every case: dialogs to show, date pickers given a starting date, a failed-request notice,
 * and leaving the page.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDate

sealed class AutoReplyUIStateEvent : IfUiStateEvent {
    data object ShowDiscardChangesDialog : AutoReplyUIStateEvent()

    data object ShowNoSubjectDialog : AutoReplyUIStateEvent()
    data object ShowNoMessageDialog : AutoReplyUIStateEvent()

    data class ShowPickBeginDateDialog(val initialDate: LocalDate) : AutoReplyUIStateEvent()

    data class ShowPickEndDateDialog(val initialDate: LocalDate) : AutoReplyUIStateEvent()

    /**
     * Carries the error text together with a flag the receiver can check to decide whether to also
     * leave the page.
     */
    data class ShowRequestFailDialog(
        val errorMessage: String,
        val needToLeavePage: Boolean
    ) : AutoReplyUIStateEvent()

    data object LeaveAutoReplyPage : AutoReplyUIStateEvent()
}
