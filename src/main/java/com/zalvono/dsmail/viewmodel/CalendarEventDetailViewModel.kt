/*
 * Backs the calendar event detail screen: it loads one event occurrence from an argument bundle,
 * converts it into display-ready detail info, and publishes everything the screen needs through
 * one StateFlow of UI state. Screen actions come in through dispatch as intents, and each intent
 * either changes state directly or builds an ImmediateCalendarSync and submits it to the sync
 * manager. The callbacks on those syncs report success or failure back through updateUiState.
 * One-shot UI events carry ids that the screen hands back to eventConsumed. initialize must run
 * before any intent that reads originalEvent, because those paths use checkNotNull on it.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.injection.component.UserComponent
import com.zalvono.dsmail.model.calendar.CalendarManager
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.CalendarSynoAttachmentHelper
import com.zalvono.dsmail.model.calendar.data.CalendarColorMap
import com.zalvono.dsmail.model.calendar.data.CalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.model.calendar.invite.CalendarAttendeeManager
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncManager
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.net.interpreters.CalendarExceptionInterpreter
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.util.request.CalendarRequestHelper
import com.zalvono.dsmail.util.request.MessageThreadRequestHelper
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class CalendarEventDetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * This is the single mutable source of screen state. Every write goes through updateUiState,
     * so concurrent writers from sync callbacks and IO coroutines each apply an atomic
     * read-modify-write.
     */
    private val _uiState = MutableStateFlow(CalendarEventDetailUiState())
    val uiState: StateFlow<CalendarEventDetailUiState> = _uiState.asStateFlow()
    /**
     * The context is resolved from the Application on every access rather than stored. It is never
     * an Activity context, so it can outlive any screen.
     */
    private val context: Context get() = getApplication<Application>()

    // Reloads the shown event when sync replaces its id, or reports it when the id is gone
    private val eventIdChangeObserver = Observer<Pair<Long, Long?>> { (oldId, newId) ->
        val originalEvent = originalEvent
        // originalEvent is copied into a local first so the check and the copy below see the same
        // value. Id changes for other events are ignored because only a matching old id passes.
        if (originalEvent != null && oldId == originalEvent.id) {
            if (newId != null) {
                // The event is re-initialized from a copy that carries the new id. initialize then
                // queries storage again and replaces originalEvent and the detail info.
                initialize(originalEvent.copy(id = newId).toCalendarDateTimeIdentifyBundle())
            } else {
                updateUiState { it.eventIdChangeObserverUpdate }
            }
        }
    }

    /**
     * Only initialize sets this field. It stays null until then, and also when the bundle does not
     * resolve to a stored occurrence. Delete, visibility and invite-status paths call checkNotNull
     * on it and throw IllegalStateException if it is still null.
     */
    private var originalEvent: CalendarEvent? = null

    /**
     * Each getter goes through the app's user component on every call and yields null when that
     * component is absent. Callers use ?. so the action is skipped without error.
     */
    private fun getUserComponent(): UserComponent? = App.getInstance().userComponent
    private fun getCalendarManager(): CalendarManager? = getUserComponent()?.calendarManager()
    private fun getCalendarSyncManager(): CalendarSyncManager? =
        getUserComponent()?.calendarSyncManager()
    private fun getAttendeeManager(): CalendarAttendeeManager? =
        getUserComponent()?.calendarAttendeeManager()

    init {
        // observeForever is not tied to any lifecycle, which is why onCleared removes the same
        // observer instance. If the sync manager is null at construction, no observer is
        // registered at all.
        getCalendarSyncManager()?.calendarIdChangedLiveData?.observeForever(eventIdChangeObserver)
    }

    /**
     * This is the single entry point for screen actions. Each branch runs on the caller's thread,
     * and some branches call query helpers directly.
     */
    fun dispatch(intent: CalendarEventDetailIntent) {
        when (intent) {
            is CalendarEventDetailIntent.ToggleExpandableParticipant -> {
                updateUiState {
                    it.toggleExpandableParticipantUpdate
                }
            }

            is CalendarEventDetailIntent.OpenAttachment -> {
                val attachment = intent.attachment
                // A Syno attachment is first downloaded to cache through the helper.
                // OpenAttachmentChoice receives the outcome and holds this ViewModel so it can
                // post later state. Any other attachment is opened as a URL taken from its
                // propertyValue.
                if (attachment.isSyno) {
                    updateUiState {
                        it.downloadStartUpdate
                    }

                    CalendarSynoAttachmentHelper.checkToDownloadFileToCache(attachment, OpenAttachmentChoice(attachment, this))
                } else {
                    updateUiState {
                        it.openUrlUpdate(
                            CalendarEventDetailUiStateEvent.OpenUrl(attachment.propertyValue)
                        )
                    }
                }
            }

            is CalendarEventDetailIntent.SaveAttachment -> {
                updateUiState {
                    it.saveAttachmentStartUpdate
                }
                // The completion lambda always sets the same save-complete state. The lambda
                // receives no argument, so it cannot tell success from failure.
                CalendarSynoAttachmentHelper.saveFileToExternal(intent.attachment) {
                    updateUiState {
                        it.saveFileCompleteUpdate
                    }
                }
            }

            is CalendarEventDetailIntent.EditEvent -> {
                // This branch does nothing while no event is loaded.
                originalEvent?.run {
                    updateUiState {
                        // The navigation event's id comes from the event's hashCode, so
                        // eventConsumed can later clear it by that id.
                        it.editNavigationUpdate(
                            CalendarEventDetailUiStateEvent.EventEditFragmentNavigation(
                                hashCode().toLong(),
                                CalendarEventEditViewModel.editArgument(this)
                            )
                        )
                    }
                }
            }

            is CalendarEventDetailIntent.DeleteEvent -> {
                // A non-repeating event gets an empty policy list and a plain confirmation. A
                // repeating event asks the user which occurrences to delete, and the chosen policy
                // returns as DeleteEventWithPolicy.
                val applyPolicy = getApplyPolicyList()
                updateUiState {
                    val event = if (applyPolicy.isEmpty()) {
                        CalendarEventDetailUiStateEvent.ShowDeleteConfirm
                    } else {
                        CalendarEventDetailUiStateEvent.ShowDeleteApplyPolicy(applyPolicy)
                    }
                    it.deleteEventUpdate(event)
                }
            }

            is CalendarEventDetailIntent.DeleteEventWithPolicy -> {
                generateDeleteCalendarSyncAndSubmit(intent.applyPolicy)
            }

            is CalendarEventDetailIntent.ToggleEventVisibility -> {
                // The new visibility is the inverse of the flag currently shown in the detail
                // info, not a value read from originalEvent.
                generateUpdateEventVisibilitySyncAndSubmit(!uiState.value.calendarEventDetailInfo.isVisibleEvent)
            }

            is CalendarEventDetailIntent.UpdateInviteStatus -> {
                val inviteStatus = intent.inviteStatus
                val applyPolicy = getApplyPolicyList()
                // A non-repeating event is submitted immediately with a null policy. A repeating
                // one first asks for a policy and comes back as UpdateInviteStatusWithPolicy.
                if (applyPolicy.isEmpty()) {
                    generateUpdateInviteStatusCalendarSyncAndSubmit(inviteStatus, null)
                } else {
                    updateUiState {
                        it.updateInviteStatusPolicyUpdate(
                            CalendarEventDetailUiStateEvent.ShowUpdateInviteStatusApplyPolicy(
                                applyPolicy,
                                inviteStatus
                            )
                        )
                    }
                }
            }

            is CalendarEventDetailIntent.UpdateInviteStatusWithPolicy -> {
                generateUpdateInviteStatusCalendarSyncAndSubmit(
                    intent.inviteStatus,
                    intent.applyPolicy
                )
            }

            is CalendarEventDetailIntent.ViewSourceMessage -> {
                handleViewSourceMessage(intent.rfcMessageId)
            }

            is CalendarEventDetailIntent.CloseIfEventNotExists -> {
                // The screen is closed when no event was loaded, or when the loaded event can no
                // longer be found.
                if (originalEvent?.run { CalendarEventUtils.queryEvent(context, this) } == null) {
                    updateUiState {
                        it.closeIfNotExistsUpdate
                    }
                }
            }

            is CalendarEventDetailIntent.SubmitSync -> {
                val calendarSync = intent.calendarSync
                // When no sender info can be built, the error event is raised, and the sync is
                // still submitted with its inviteMailInfo set to null.
                if (intent.withInviteMailInfo) {
                    val inviteMailInfo = ServerInviteMailInfo.generateInstance()

                    if (inviteMailInfo == null) {
                        updateUiState {
                            it.noInviteMailSenderErrorUpdate(CalendarEventDetailUiStateEvent.ShowNoInviteMailSenderError)
                        }
                    }
                    calendarSync.inviteMailInfo = inviteMailInfo
                }
                getCalendarSyncManager()?.submit(calendarSync)
            }

            else -> {}
        }
    }

    /**
     * Returns an empty string when no attendee manager is available.
     */
    fun getDescription(calendarEventParticipant: CalendarEventParticipant): String {
        return getAttendeeManager()?.getDescription(calendarEventParticipant) ?: ""
    }

    /**
     * The local copy of the message is used only when it has a body preview. Otherwise the preview
     * is fetched remotely. A null outcome becomes a "message does not exist" error instead of a
     * navigation event.
     */
    private fun handleViewSourceMessage(rfcMessageId: String) {
        updateUiState {
            it.viewSourceStartUpdate
        }

        // The message lookups run on the IO dispatcher, and the final state write switches back to
        // Main.
        viewModelScope.launch(Dispatchers.IO) {
            val sourceMail: Message? = MessageUtils.queryMessage(context, rfcMessageId)
            val event = if (sourceMail != null && sourceMail.bodyPreview != null) {
                NavigationMailInfo.fromCalendarSourceMail(sourceMail)
            } else {
                // fetchMessagePreview may return null, and that null passes through
                // fromCalendarSourceMail. The check below then turns it into the error event.
                fetchMessagePreview(rfcMessageId).let { NavigationMailInfo.fromCalendarSourceMail(it) }
            }.let {
                if (it == null) {
                    val message = context.getString(R.string.dialog_msg_not_exist_message)
                    CalendarEventDetailUiStateEvent.ShowErrorMessage(message = message)
                } else {
                    CalendarEventDetailUiStateEvent.SourceMessageNavigation(it)
                }
            }
            withContext(Dispatchers.Main) {
                updateUiState {
                    it.sourceMessageUpdate(event)
                }
            }
        }
    }

    /**
     * This suspends until FetchMessagePreviewWorkStatusHandler, which holds the continuation,
     * resumes it. Cancelling viewModelScope cancels the wait.
     */
    private suspend fun fetchMessagePreview(rfcMessageId: String): MessagePreview? {
        return suspendCancellableCoroutine { continuation ->
            val workStatusHandler = FetchMessagePreviewWorkStatusHandler(continuation)
            MessageThreadRequestHelper.requestToFetchMessagePreview(
                rfcMessageId,
                workStatusHandler
            )
        }
    }

    /**
     * Requires a loaded event. Example: a repeating event that is neither invited nor the first
     * occurrence gets every ApplyPolicy entry. An invited event, or the first occurrence, loses
     * FOLLOWING. A non-repeating event gets an empty list.
     */
    private fun getApplyPolicyList(): List<CalendarEventIntent.ApplyPolicy> {
        val originalEvent = checkNotNull(originalEvent)
        if (!originalEvent.isRepeatEvent) {
            return emptyList()
        }

        return CalendarEventIntent.ApplyPolicy.entries.toMutableList().apply {
            if (originalEvent.isInvitedEvent || originalEvent.isFirstOfRepeatEvent) {
                remove(CalendarEventIntent.ApplyPolicy.FOLLOWING)
            }
        }
    }

    private fun generateDeleteCalendarSyncAndSubmit(applyPolicy: CalendarEventIntent.ApplyPolicy?) {
        // This server capability is read once, before the sync and its callback are built, and the
        // callback uses that captured value.
        val canServerSendMail = MailPlusServerInfoManager.isSupportServerInviteEmail

        updateUiState {
            it.deleteSyncStartUpdate
        }

        val originalEvent = checkNotNull(originalEvent)
        val calendarSync =
            ImmediateCalendarSync.generateForDelete(applyPolicy, originalEvent) { result, calendarSync ->
                if (result.isSuccess) {
                    // Invite mail is sent from the client only when the delete requires mail and
                    // the server cannot send it itself. In every other success case, the removal
                    // is reported and the screen leaves.
                    if (calendarSync.isNeedToSendMail && !canServerSendMail) {
                        checkSendInviteMail(originalEvent, result.latestEventIcal(), calendarSync, result.isDbUpdated())
                    } else {
                        updateDeleteSuccessAndLeave(originalEvent, result.isDbUpdated())
                    }
                } else {
                    updateErrorMessage(R.string.error_system, getErrorMessage(result.exception))
                }
            }

        // When mail is needed and the server can send it, the sync is not submitted here. It is
        // placed in a confirmation event so the screen can ask the user first.
        if (calendarSync.isNeedToSendMail && canServerSendMail) {
            updateUiState {
                it.confirmServerSendMailUpdate(
                    CalendarEventDetailUiStateEvent.ConfirmServerSendMailOnDelete(
                        calendarSync
                    )
                )
            }
        } else {
            getCalendarSyncManager()?.submit(calendarSync)
        }
    }

    /**
     * This wrapper moves the work onto the IO dispatcher and delegates to the overload that takes
     * the sync as its first argument.
     */
    private fun checkSendInviteMail(
        calendarEvent: CalendarEvent,
        evtIcal: String,
        immediateCalendarSync: ImmediateCalendarSync,
        isDbUpdated: Boolean
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            checkSendInviteMail(immediateCalendarSync, calendarEvent, evtIcal, isDbUpdated)
        }
    }

    private fun generateUpdateEventVisibilitySyncAndSubmit(isSetAsVisible: Boolean) {
        updateUiState {
            it.visibilitySyncStartUpdate
        }
        val targetEvent = checkNotNull(originalEvent).copy(isVisible = isSetAsVisible)
        // ApplyPolicy.ALL is always used, so hiding or unhiding affects the whole series of a
        // repeating event.
        val calendarSync = ImmediateCalendarSync.generateForUpdate(
            CalendarEventIntent.ApplyPolicy.ALL,
            targetEvent,
            checkNotNull(originalEvent)
        ) { result, _ ->
            if (result.isSuccess) {
                updateUiState {
                    it.visibilityChangedUpdate(
                        getVisibilityMessage(isSetAsVisible, targetEvent.isRepeatEvent),
                        CalendarEventDetailUiStateEvent.OnEventChanged(
                            targetEvent,
                            result.isDbUpdated()
                        )
                    )
                }
            } else {
                updateErrorMessage(R.string.error_system, getErrorMessage(result.exception))
            }
            // The visibility-done state is applied after both success and failure, so the
            // in-progress state always ends.
            updateUiState {
                it.visibilityDoneUpdate
            }
        }
        getCalendarSyncManager()?.submit(calendarSync)
        // The analytics call runs right after submission, before the sync result is known. It logs
        // hidden as the inverse of the requested visibility.
        FirebaseEventUtil.logHideCalendarEvent(
            FireBaseEvent.HideCalendarEventEntry.DETAIL_PAGE,
            !isSetAsVisible
        )
    }

    private fun getVisibilityMessage(
        isVisibleEvent: Boolean,
        isRepeatEvent: Boolean
    ): CalendarEventDetailUiStateEvent.ShowMessage {
        // The pair is (becomes visible, is repeating). For example, (false, false) falls through
        // to else and yields calendar_event_is_hidden.
        val messageRes = when (Pair(isVisibleEvent, isRepeatEvent)) {
            Pair(true, true) -> R.string.calendar_repeat_events_is_unhide

            Pair(true, false) -> R.string.calendar_event_is_unhide

            Pair(false, true) -> R.string.calendar_repeat_events_is_hide

            else -> R.string.calendar_event_is_hidden
        }
        return CalendarEventDetailUiStateEvent.ShowMessage(messageRes)
    }

    private fun generateUpdateInviteStatusCalendarSyncAndSubmit(
        inviteStatus: CalendarInviteStatus,
        applyPolicy: CalendarEventIntent.ApplyPolicy?
    ) {
        updateUiState {
            it.inviteStatusSyncStartUpdate
        }
        // The target event differs from the original only in its participants, where the self
        // entry is replaced, and in its invite status. The callback receives both versions, this
        // ViewModel and the policy, which is null for non-repeating events.
        val targetEvent = checkNotNull(originalEvent).copy(
            participants = replaceSelfParticipant(inviteStatus),
            inviteStatus = inviteStatus
        )
        val calendarSync = ImmediateCalendarSync.generateForUpdate(
            applyPolicy,
            targetEvent,
            checkNotNull(originalEvent),
            InviteStatusCalendarSyncCallback(checkNotNull(originalEvent), targetEvent, this, applyPolicy)
        )
        getCalendarSyncManager()?.submit(calendarSync)
    }

    private fun replaceSelfParticipant(inviteStatus: CalendarInviteStatus): List<CalendarEventParticipant> {
        // This reads the participants from UI state, which are already sorted by
        // displayComparator, rather than from originalEvent. Only entries for the user's own
        // account get the new status. For example, with three participants of whom one is the
        // user, only that one entry's statusRaw changes.
        return uiState.value.calendarEventDetailInfo.participants.map {
            it.copy(statusRaw = if (it.isSelfAccount) inviteStatus.value else it.statusRaw)
        }
    }

    /**
     * This is internal so that callback classes outside this class can report errors through the
     * same state path.
     */
    internal fun updateErrorMessage(title: Int, message: String) {
        updateUiState {
            it.errorMessageUpdate(CalendarEventDetailUiStateEvent.ShowErrorMessage(title, message))
        }
    }

    /**
     * The removal event and the back-navigation event are posted in a single update, so the screen
     * receives both together.
     */
    internal fun updateDeleteSuccessAndLeave(changedEvent: CalendarEvent, isDbUpdated: Boolean) {
        updateUiState {
            it.deleteSuccessAndLeaveUpdate(
                CalendarEventDetailUiStateEvent.OnEventRemoved(changedEvent, isDbUpdated),
                CalendarEventDetailUiStateEvent.NavigationBack
            )
        }
    }

    private fun showMessageAndLeave(message: Int) {
        updateUiState {
            it.showMessageAndLeaveUpdate(
                CalendarEventDetailUiStateEvent.ShowMessageAndLeave(
                    message
                )
            )
        }
    }

    /**
     * Turns a possibly null exception into user-facing text through the calendar exception
     * interpreter.
     */
    internal fun getErrorMessage(exception: Exception?): String {
        return CalendarExceptionInterpreter(context).interpreteException(exception)
    }

    /**
     * The screen calls this with a one-shot event's id after handling it, so the event is not
     * replayed.
     */
    fun eventConsumed(id: Long) {
        updateUiState {
            it.eventConsumedUpdate(id)
        }
    }

    /**
     * First the exact occurrence is looked up. If it or its calendar cannot be resolved, the main
     * event is queried. If the main event is also missing, an initialization error is shown.
     * Otherwise the screen leaves with the update-success message, for example when an edit moved
     * the occurrence away.
     */
    fun initialize(calendarArgument: Bundle) {
        originalEvent = parseEvent(calendarArgument)
        val detailInfo = originalEvent?.run { convertToDetailInfo(this) }
        if (detailInfo == null) {
            val eventParseError = if (parseMainEvent(calendarArgument) == null) {
                R.string.error_calendar_event_initialize
            } else null
            showMessageAndLeave(
                eventParseError ?: R.string.calendar_event_update_success
            )
        } else {
            updateUiState {
                it.initializeUpdate(detailInfo)
            }
            // The timezone list is requested from the server only when the event's zone is missing
            // from the cached list.
            if (!CalendarPreferenceUtils.getTimeZoneList().contains(detailInfo.timeZone)) {
                CalendarRequestHelper.requestToFetchTimezoneList()
            }
        }
    }

    /**
     * This matches the exact occurrence time, whereas parseMainEvent below uses the looser
     * queryEvent lookup. A null comes back when the bundle holds no identity.
     */
    private fun parseEvent(bundle: Bundle): CalendarEvent? {
        val dateTimeIdentify = CalendarDateTimeIdentify.fromBundle(bundle) ?: return null
        return CalendarEventUtils.queryEventWithExactTime(
            context,
            dateTimeIdentify
        )
    }

    private fun parseMainEvent(bundle: Bundle): CalendarEvent? {
        val dateTimeIdentify = CalendarDateTimeIdentify.fromBundle(bundle) ?: return null
        return CalendarEventUtils.queryEvent(
            context,
            dateTimeIdentify
        )
    }

    /**
     * Returns null when the calendar manager or the event's calendar is unavailable, and
     * initialize then treats that like a missing event.
     */
    private fun convertToDetailInfo(calendarEvent: CalendarEvent): CalendarEventDetailInfo? {
        val calendarItem =
            getCalendarManager()?.getCalendarItem(calendarEvent.originalCalId) ?: return null

        // The place name is preferred. The address is used only when the name is empty.
        val address: String =
            calendarEvent.location.name.ifEmpty { calendarEvent.location.address }

        return CalendarEventDetailInfo(
            isVisibleEvent = calendarEvent.isVisible,
            isWritable = calendarItem.isWritable,
            summary = calendarEvent.summary,
            locationName = address,
            locationMapType = calendarEvent.location.mapType,
            gps = calendarEvent.location.gps,
            timeDescription = calendarEvent.getTimeInfoStringForDetail(),
            timeZone = calendarEvent.timeZoneId,
            repeatDescription = with(CalendarEventRepeatSetting) {
                calendarEvent.repeatSetting.toSummaryWithEnd(
                    calendarEvent.startDateTime,
                    calendarEvent.zoneIdForParseEpoch,
                    showNoneString = false
                )
            },
            sourceMessageId = calendarEvent.fromSynoAppUrl?.run { messageId },
            ownerName = calendarEvent.ownerName,
            calendarName = calendarItem.displayName,
            calendarColor = CalendarColorMap.getCalendarColor(calendarItem.color),
            eventColor = if (calendarEvent.color.isNotEmpty()) {
                CalendarColorMap.getEventColor(calendarEvent.color)
            } else 0,
            alertDescription = getAlertDescriptions(calendarEvent),
            participants = calendarEvent.participants.sortedWith(
                CalendarEventParticipant.displayComparator
            ),
            attachments = calendarEvent.attachments,
            description = calendarEvent.description,
            inviteStatus = calendarEvent.inviteStatus
        )
    }

    /**
     * Each notify setting produces one line. With no settings, a single "none" string is used, so
     * the text is never empty.
     */
    private fun getAlertDescriptions(calendarEvent: CalendarEvent): String {
        return calendarEvent.notifySettingList.map {
            CalendarNotifySetting.toDescription(
                it,
                context,
                calendarEvent.isAllDay
            )
        }.ifEmpty {
            listOf(context.getString(R.string.str_none))
        }.joinToString("\n")
    }

    /**
     * The lambda may run more than once when writers race inside update, so it must have no side
     * effects.
     */
    internal fun updateUiState(
        update: (CalendarEventDetailUiState) -> CalendarEventDetailUiState
    ) {
        _uiState.update {
            update(it)
        }
    }

    override fun onCleared() {
        // The observer is removed here before the ViewModel goes away, because observeForever
        // would otherwise keep it registered.
        getCalendarSyncManager()?.calendarIdChangedLiveData?.removeObserver(eventIdChangeObserver)
        super.onCleared()
    }

    companion object {
        /**
         * Builds the same bundle shape that initialize expects and that the id-change observer
         * rebuilds.
         */
        fun getArgument(dateTimeIdentify: IfCalendarDateTimeIdentify): Bundle {
            return dateTimeIdentify.toCalendarDateTimeIdentifyBundle()
        }
    }
}
