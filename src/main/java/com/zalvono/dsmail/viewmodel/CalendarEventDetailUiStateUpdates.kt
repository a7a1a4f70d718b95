/*
 * Maps each change on the event detail screen to an extension on CalendarEventDetailUiState, so
 * the view model reads a property or calls a function on its current state and gets the next state
 * back. Pieces that need no input are called straight on the state; pieces that carry an event or
 * info are first built with it and then invoked on the state. Each member returns the state made
 * by the last piece it runs.
 */
package com.zalvono.dsmail.viewmodel

/**
 * The state updates that CalendarEventDetailViewModel applies, each one handed to the update piece
 * that does it.
 */
internal val CalendarEventDetailUiState.eventIdChangeObserverUpdate: CalendarEventDetailUiState
    get() = AddNavigationBackFromObserver(this)

/**
 * As a property with a getter, this calls ToggleParticipantCollapsed again on every read and
 * caches nothing, so read it once per toggle.
 */
internal val CalendarEventDetailUiState.toggleExpandableParticipantUpdate: CalendarEventDetailUiState
    get() = ToggleParticipantCollapsed(this)

/**
 * The download uses SetFirstFlagTrueOnDispatch, a different piece from the SetFirstFlagTrue that
 * saveAttachmentStartUpdate uses, so a change to one leaves the other as it is.
 */
internal val CalendarEventDetailUiState.downloadStartUpdate: CalendarEventDetailUiState
    get() = SetFirstFlagTrueOnDispatch(this)

internal fun CalendarEventDetailUiState.openUrlUpdate(
    openUrl: CalendarEventDetailUiStateEvent.OpenUrl
): CalendarEventDetailUiState = AddOpenUrl(openUrl)(this)

internal val CalendarEventDetailUiState.saveAttachmentStartUpdate: CalendarEventDetailUiState
    get() = SetFirstFlagTrue(this)

internal val CalendarEventDetailUiState.saveFileCompleteUpdate: CalendarEventDetailUiState
    get() = ClearFirstFlag(this)

internal fun CalendarEventDetailUiState.editNavigationUpdate(
    navigation: CalendarEventDetailUiStateEvent.EventEditFragmentNavigation
): CalendarEventDetailUiState = AddEventEditNavigation(navigation)(this)

/**
 * Takes any CalendarEventDetailUiStateEvent rather than one subtype, and shares AddUiStateEvent
 * with errorMessageUpdate.
 */
internal fun CalendarEventDetailUiState.deleteEventUpdate(
    event: CalendarEventDetailUiStateEvent
): CalendarEventDetailUiState = AddUiStateEvent(event)(this)

internal fun CalendarEventDetailUiState.updateInviteStatusPolicyUpdate(
    event: CalendarEventDetailUiStateEvent.ShowUpdateInviteStatusApplyPolicy
): CalendarEventDetailUiState = AddShowUpdateInviteStatusApplyPolicy(event)(this)

/**
 * This and eventIdChangeObserverUpdate go through separate pieces, AddNavigationBackFromDispatch
 * and AddNavigationBackFromObserver, so editing one path does not touch the other.
 */
internal val CalendarEventDetailUiState.closeIfNotExistsUpdate: CalendarEventDetailUiState
    get() = AddNavigationBackFromDispatch(this)

internal fun CalendarEventDetailUiState.noInviteMailSenderErrorUpdate(
    event: CalendarEventDetailUiStateEvent.ShowNoInviteMailSenderError
): CalendarEventDetailUiState = AddShowNoInviteMailSenderError(event)(this)

internal val CalendarEventDetailUiState.viewSourceStartUpdate: CalendarEventDetailUiState
    get() = ViewSourceStarted(this)

internal fun CalendarEventDetailUiState.sourceMessageUpdate(
    event: CalendarEventDetailUiStateEvent
): CalendarEventDetailUiState = ViewSourceAddEvent(event)(this)

internal val CalendarEventDetailUiState.deleteSyncStartUpdate: CalendarEventDetailUiState
    get() = DeleteSyncStarted(this)

internal fun CalendarEventDetailUiState.confirmServerSendMailUpdate(
    event: CalendarEventDetailUiStateEvent.ConfirmServerSendMailOnDelete
): CalendarEventDetailUiState = DeleteSyncAddConfirmEvent(event)(this)

internal val CalendarEventDetailUiState.visibilitySyncStartUpdate: CalendarEventDetailUiState
    get() = VisibilitySyncStarted(this)

/**
 * Both events go to one piece in a single call, so the returned state is built from them together
 * rather than by two successive updates.
 */
internal fun CalendarEventDetailUiState.visibilityChangedUpdate(
    message: CalendarEventDetailUiStateEvent.ShowMessage,
    eventChanged: CalendarEventDetailUiStateEvent.OnEventChanged
): CalendarEventDetailUiState = VisibilityCallbackAddEvents(message, eventChanged)(this)

internal val CalendarEventDetailUiState.visibilityDoneUpdate: CalendarEventDetailUiState
    get() = VisibilityCallbackResetUiState(this)

internal val CalendarEventDetailUiState.inviteStatusSyncStartUpdate: CalendarEventDetailUiState
    get() = InviteStatusSyncStarted(this)

// The error also ends the processing state that the failed sync started
internal fun CalendarEventDetailUiState.errorMessageUpdate(
    event: CalendarEventDetailUiStateEvent.ShowErrorMessage
): CalendarEventDetailUiState = AddUiStateEvent(event)(DeleteCallbackErrorResetUiState(this))

/**
 * The reset runs first and DeleteSuccessAndLeaveUpdate then works on its result, so both events
 * are applied to the state after the reset; swapping the order would run the reset over a state
 * that already holds them.
 */
internal fun CalendarEventDetailUiState.deleteSuccessAndLeaveUpdate(
    eventRemoved: CalendarEventDetailUiStateEvent.OnEventRemoved,
    navigationBack: CalendarEventDetailUiStateEvent.NavigationBack
): CalendarEventDetailUiState = DeleteSuccessAndLeaveUpdate(eventRemoved, navigationBack)(DeleteCallbackResetUiState(this))

internal fun CalendarEventDetailUiState.showMessageAndLeaveUpdate(
    event: CalendarEventDetailUiStateEvent.ShowMessageAndLeave
): CalendarEventDetailUiState = ShowMessageAndLeaveUpdate(event)(this)

internal fun CalendarEventDetailUiState.eventConsumedUpdate(id: Long): CalendarEventDetailUiState =
    RemoveEventById(id)(this)

internal fun CalendarEventDetailUiState.initializeUpdate(
    detailInfo: CalendarEventDetailInfo
): CalendarEventDetailUiState = DetailInfoUpdate(detailInfo)(this)
