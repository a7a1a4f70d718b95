/*
 * Closed set of events for the custom reply edit screen; as data types, equal events get the same
 * hash-based id from IfUiStateEvent.
 */
package com.zalvono.dsmail.viewmodel

sealed class CustomReplyEditUIStateEvent : IfUiStateEvent {
    data object LeavePage : CustomReplyEditUIStateEvent()
    data object LeaveAndRefreshCustomReplyList : CustomReplyEditUIStateEvent()
    data object ShowDiscardChangesDialog : CustomReplyEditUIStateEvent()
    /**
     * Create and update are separate types, so the same sender still yields distinct events and
     * ids.
     */
    data class ShowSenderDuplicatedDialogForCreate(val duplicatedSender: String) : CustomReplyEditUIStateEvent()
    data class ShowSenderDuplicatedDialogForUpdate(val duplicatedSender: String) : CustomReplyEditUIStateEvent()
    data class ShowRequestFailDialog(val errorMessage: String) : CustomReplyEditUIStateEvent()
}
