/*
 * Backs the calendar event edit screen. It builds a starting UI state from fragment arguments: an
 * existing event to edit, a date-event parsed from a mail, or a chosen start time. Each user
 * intent then goes through dispatch as a copy-on-write update of one StateFlow. The snapshot
 * originalUiState is taken once in init, and change detection and savability compare against it,
 * so init must run before any edit. Saving builds and submits an ImmediateCalendarSync when the
 * calendar plugin is enabled; otherwise it calls invokeEventCreateApi, either directly or after a
 * confirmation. One-shot UI events such as dialogs, messages and navigation are queued in
 * uiStateEventList and handed back by id through eventConsumed.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.CalendarManager
import com.zalvono.dsmail.model.calendar.CalendarPluginUtils
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.data.CalendarColorMap
import com.zalvono.dsmail.model.calendar.data.CalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.data.CalendarEventSynoAppUrl
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.model.calendar.data.SimpleDateEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarAttendeeManager
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncManager
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncResult
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.editor.TextDateParser
import com.zalvono.dsmail.model.firebase.FireBaseEvent.CalendarEventEditEntry
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.calendar.CalendarEventCreateWork
import com.zalvono.dsmail.model.work.calendar.CalendarEventResult
import com.zalvono.dsmail.net.interpreters.CalendarExceptionInterpreter
import com.zalvono.dsmail.net.vos.member.calendar.CalendarEventVo
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.util.time.DateUtilities
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import java.lang.ref.WeakReference
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.Period
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The Application from AndroidViewModel supplies the Context for strings and provider queries. The
 * user-scoped managers are looked up from App's userComponent on every call. They can be null, so
 * each caller must handle a missing manager.
 */
class CalendarEventEditViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * For "Create" mode, the source came from two ways
     * 1. The input parameter is a LocalDateTime.
     * 2. The input parameter use SimpleDateEvent data, with the RFC id of the source mail.
     *
     *
     * For "Edit" mode, the input parameter is the exact time of the event (There are more than one event if the
     * events are repeat).
     */
    // Implicitly, we will know the edit mode in here by the reference value (null for create / notNull for edit)
    private var originalEvent: CalendarEvent? = null
    /**
     * Picks one of three sources. A date-time identity in the arguments means edit, a nested
     * simple date-event bundle means create from mail text, and anything else means create at a
     * given or current time. If the bundle is null, or the event to edit cannot be loaded or
     * written, a message and NavigationBack are queued and originalUiState keeps its default.
     */
    fun init(arguments: Bundle?) {
        if (arguments == null) {
            val error = context.getString(R.string.error_calendar_event_initialize)
            updateErrorMessageAndLeave(error)
            return
        }

        val dateTimeIdentify: IfCalendarDateTimeIdentify? = CalendarDateTimeIdentify.fromBundle(arguments)
        // originalUiState is assigned before the flow update so later comparisons use exactly the
        // starting state. The `?: return` leaves both the snapshot and the flow unchanged when
        // edit setup fails.
        originalUiState =
            if (dateTimeIdentify != null) {
                // Case 1. Edit event
                createEventByDateTimeIdentify(dateTimeIdentify) ?: return
            } // Create failed, wait for leaving.
            else if (arguments.containsKey(FRAGMENT_ARGUMENT_KEY_SIMPLE_DATE_EVENT)) {
                // Case 2. Create event by the simple date-event
                createEventBySimpleDateEvent(arguments)
            } else {
                // Case 3. Create event by the selected time
                createEventByLocalDateTime(arguments)
            }
        // The flow receives the same object as the snapshot, so right after init
        // hasEventDataChanged returns false.
        updateUiState { originalUiState }
    }

    private fun createEventByDateTimeIdentify(dateTimeIdentify: IfCalendarDateTimeIdentify): CalendarEventEditUiState? {
        // Queries by exact time because a repeating event has several instances. A null result
        // queues the error and NavigationBack.
        val calendarEvent = CalendarEventUtils.queryEventWithExactTime(context, dateTimeIdentify)
        if (calendarEvent == null) {
            val error = context.getString(R.string.error_calendar_event_initialize)
            updateErrorMessageAndLeave(error)
            return null
        }
        // Check the read-write permission
        originalEvent = calendarEvent
        // Writability is checked on the event's original calendar id. With no CalendarManager the
        // call yields null, and null != true, so the screen treats the event as read-only and
        // leaves.
        if (getCalendarManager()?.isCalendarWritable(calendarEvent.originalCalId) != true) {
            val error = context.getString(R.string.error_calendar_event_no_write_permission)
            updateErrorMessageAndLeave(error)
            return null
        }
        return getUiStateByEvent(calendarEvent)
    }

    private fun createEventByLocalDateTime(arguments: Bundle): CalendarEventEditUiState {
        var selectedDateTime: LocalDateTime?
        selectedDateTime = arguments.getSerializable(FRAGMENT_ARGUMENT_KEY_START_DATE_TIME) as? LocalDateTime
        // A missing start argument, or one that is not a LocalDateTime, falls back to the current
        // time.
        if (selectedDateTime == null) {
            selectedDateTime = LocalDateTime.now()
        }
        // The default length is one hour, e.g. a start of 14:30 gives an end of 15:30.
        val afterOneHour = selectedDateTime.plusHours(1)
        return getUiStateForCreate(selectedDateTime, afterOneHour, false)
    }

    private fun createEventBySimpleDateEvent(arguments: Bundle): CalendarEventEditUiState {
        val dateEventBundle = arguments.getBundle(FRAGMENT_ARGUMENT_KEY_SIMPLE_DATE_EVENT)
        // A missing nested bundle is replaced by an empty Bundle, so SimpleDateEvent.fromBundle
        // always receives a non-null bundle.
        val dateEvent = SimpleDateEvent.fromBundle(dateEventBundle ?: Bundle())
        val rfcMessageId = arguments.getString(FRAGMENT_ARGUMENT_KEY_MESSAGE_RFC_ID, "")
        // Find the entry of the edit
        val entry = arguments.getSerializable(FRAGMENT_ARGUMENT_KEY_ENTRY)
        // Any entry that is not a CalendarEventEditEntry becomes UNKNOWN; dispatch logs this value
        // through logEditCalendar on save.
        val editEntry = if (entry is CalendarEventEditEntry) entry else CalendarEventEditEntry.UNKNOWN

        val summary = dateEvent.title
        val desc = dateEvent.description
        val isAllDay = dateEvent.isAllDay
        val defaultZoneId = ZoneId.systemDefault()
        // Start and end are converted from Date to local date-time in the device's default zone.
        var startDateTime = dateEvent.dateStart.toInstant().atZone(defaultZoneId).toLocalDateTime()
        // For all-day events the start snaps to 00:00 and the end to LocalTime.MAX of its own day,
        // so an event ending on 3 May covers all of 3 May.
        if (isAllDay) {
            startDateTime = startDateTime.with(LocalTime.MIN)
        }
        var endDateTime = dateEvent.dateEnd.toInstant().atZone(defaultZoneId).toLocalDateTime()
        if (isAllDay) {
            endDateTime = endDateTime.with(LocalTime.MAX)
        }
        // An empty RFC id gives a null link, so no mail reference is stored for the event.
        val synoAppUrl = CalendarEventSynoAppUrl(rfcMessageId).takeIf { rfcMessageId.isNotEmpty() }

        // Starts from the create defaults, then overrides summary, description, mail link and
        // entry with the parsed values.
        return getUiStateForCreate(startDateTime, endDateTime, isAllDay).copy(
            summary = summary,
            description = desc,
            fromSynoAppUrl = synoAppUrl,
            entry = editEntry
        )
    }

    private fun getUiStateForCreate(
        startDateTime: LocalDateTime,
        endDateTime: LocalDateTime,
        isAllDay: Boolean = false
    ): CalendarEventEditUiState {
        // All-day events carry an empty time zone id. Timed events get the device zone when the
        // server list contains it, otherwise the first entry of that list.
        val systemZoneId = getSystemZoneIdInServerList().takeIf { !isAllDay } ?: ""
        // Falls back to a blank CalendarItem when there is no manager or no calendar preferred for
        // new events.
        val defaultCalendar = getCalendarManager()?.calendarItemForNewEvent ?: CalendarItem()
        // The color starts as the calendar's color paired with the "same as calendar" label.
        // getEventByUiState treats that label as "store no explicit color".
        val eventColorInfo = defaultCalendar.color to strSameAsCalendarColor
        // FocusSummary is queued so the screen can focus the summary field when it opens.
        return CalendarEventEditUiState(
            isCreateEvent = true,
            isAllDay = isAllDay,
            startDateTime = startDateTime,
            endDateTime = endDateTime,
            timeZoneId = systemZoneId,
            calendar = defaultCalendar,
            eventColorInfo = eventColorInfo,
            uiStateEventList = listOf(CalendarEventEditUiStateEvent.FocusSummary)
        )
    }

    companion object {
        @JvmStatic
        fun createArgument(simpleDateEvent: SimpleDateEvent, rfcId: String, entry: CalendarEventEditEntry): Bundle {
            val bundle = Bundle()
            bundle.putBundle(FRAGMENT_ARGUMENT_KEY_SIMPLE_DATE_EVENT, simpleDateEvent.toBundle())
            bundle.putString(FRAGMENT_ARGUMENT_KEY_MESSAGE_RFC_ID, rfcId)
            bundle.putSerializable(FRAGMENT_ARGUMENT_KEY_ENTRY, entry)
            return bundle
        }

        /**
         * Produces the arguments that init routes to createEventByLocalDateTime.
         */
        fun createArgument(startDateTime: LocalDateTime): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(FRAGMENT_ARGUMENT_KEY_START_DATE_TIME, startDateTime)
            return bundle
        }

        fun editArgument(dateTimeIdentify: IfCalendarDateTimeIdentify): Bundle {
            // Produces the bundle that CalendarDateTimeIdentify.fromBundle reads in init to select
            // edit mode.
            return dateTimeIdentify.toCalendarDateTimeIdentifyBundle()
        }

        /**
         * These keys are shared by the argument builders above and the readers in init, so both
         * sides must use the same constants.
         */
        private const val FRAGMENT_ARGUMENT_KEY_ENTRY: String = "entry"
        private const val FRAGMENT_ARGUMENT_KEY_MESSAGE_RFC_ID: String = "message_rfc_id"
        private const val FRAGMENT_ARGUMENT_KEY_SIMPLE_DATE_EVENT: String = "end_date_time"
        private const val FRAGMENT_ARGUMENT_KEY_START_DATE_TIME: String = "start_date_time"

        /**
         * For today the start is the current time plus one hour, truncated to the hour, e.g. 14:20
         * becomes 15:00; after 23:00 this rolls to 00:00 of the next day. Any other date gets
         * 09:00.
         */
        fun getEventCreateStartDateTime(currentDate: LocalDate): LocalDateTime {
            return if (currentDate == LocalDate.now()) {
                currentDate.atTime(LocalTime.now()).plusHours(1).truncatedTo(ChronoUnit.HOURS)
            } else {
                currentDate.atTime(9, 0)
            }
        }
    }

    /**
     * The Application context is not tied to any screen's lifecycle, so the ViewModel can use it
     * for strings and queries across configuration changes.
     */
    private val context: Context
        get() = getApplication<Application>()

    private fun getCalendarManager(): CalendarManager? {
        // Returns null when there is no user component; callers use ?. and skip the action in that
        // case.
        return App.getInstance().userComponent?.calendarManager()
    }

    private fun getCalendarSyncManager(): CalendarSyncManager? {
        return App.getInstance().userComponent?.calendarSyncManager()
    }

    private fun getAttendeeManager(): CalendarAttendeeManager? {
        return App.getInstance().userComponent?.calendarAttendeeManager()
    }

    // region - UI State
    private val _uiState = MutableStateFlow(CalendarEventEditUiState())
    /**
     * A read-only view for the UI. All writes go through updateUiState.
     */
    val uiState = _uiState.asStateFlow()

    /**
     * The snapshot of the state right after init. It is compared field by field in
     * hasEventDataChanged and decides the mode in updateSavable.
     */
    private var originalUiState = CalendarEventEditUiState()

    /**
     * Built on first use, the first time a zone id is needed.
     */
    private val serverTimeZoneList by lazy { CalendarEventEditServerTimeZoneList() }
    /**
     * The emails of the user's accounts, read once on first use. It is empty when no attendee
     * manager exists. getDuplicateParticipant counts matches against it.
     */
    private val accountMails by lazy {
        getAttendeeManager()?.getAccountList()?.map { it.email }.orEmpty()
    }
    /**
     * The localized label also acts as a marker: in eventColorInfo.second it means the event takes
     * its color from the calendar.
     */
    private val strSameAsCalendarColor by lazy {
        context.getString(R.string.calendar_event_color_same_as_calendar)
    }
    // endregion

    // region - For pass the text date

    /**
     * Used to parse the date from text pasted into the summary.
     */
    var webViewRef: WeakReference<WebView>? = null


    // endregion

    // region - UI Intent
    fun dispatch(intent: CalendarEventIntent) {
        // Edits go through updateUiStateWithSavable so isSavable is recomputed. Clicks only queue
        // selectors or dialogs and use plain updateUiState.
        when (intent) {
            is CalendarEventIntent.EditSummary -> {
                // The summary is stored before paste parsing, so any dates found are applied on
                // top of the new summary.
                updateUiStateWithSavable { summaryUpdate(intent) }
                // (Create Event) Parse the date from text pasted into an empty summary
                if (intent.isPasteToEmpty) {
                    onPasteSummaryToEmpty(intent.summary)
                }
            }

            is CalendarEventIntent.EditLocation -> {
                val currentLocation = uiState.value.location
                // The location is trimmed and updated only when the name differs. Whitespace-only
                // edits therefore change neither the state nor savability.
                val newLocationName = intent.location.trim().toString()
                if (currentLocation.name != newLocationName) {
                    updateUiStateWithSavable { locationUpdate(currentLocation, newLocationName) }
                }
            }

            is CalendarEventIntent.CheckAllDay -> updateUiStateWithSavable {
                // Besides the flag, this resets the times and the zone and clears notification
                // settings.
                updateAllDayWithStartEndTime(intent)
            }

            is CalendarEventIntent.EditDate -> updateUiStateWithSavable {
                updateStartEndDate(intent)
            }

            is CalendarEventIntent.EditTime -> updateUiStateWithSavable {
                updateStartEndTime(intent)
            }

            is CalendarEventIntent.EditTimeZoneId -> updateUiStateWithSavable { timeZoneIdUpdate(intent) }
            is CalendarEventIntent.ClickRepeatSetting -> {
                // The week-start preference is read at click time so the repeat selector reflects
                // the current setting.
                val weekStart = PreferenceUtilities.getWeekStart()
                updateUiState { repeatSettingClickUpdate(weekStart) }
            }

            is CalendarEventIntent.ClickRepeatEndSetting -> updateUiState { repeatEndSettingClickUpdate() }
            is CalendarEventIntent.ClickRepeatCustomSetting -> updateUiState { repeatCustomSettingClickUpdate() }
            is CalendarEventIntent.EditRepeatSettings -> updateUiStateWithSavable { repeatSettingsUpdate(intent) }
            is CalendarEventIntent.ClickCalendar -> showCalendarSelector()
            is CalendarEventIntent.EditCalendar -> updateUiStateWithSavable {
                // DispatchEditCalendar receives this view model and is applied to the current
                // state as the receiver.
                DispatchEditCalendar(intent, this@CalendarEventEditViewModel)(this)
            }
            is CalendarEventIntent.ClickEventColor -> showEventColorSelector()
            is CalendarEventIntent.EditEventColor -> updateUiStateWithSavable { eventColorUpdate(intent) }
            is CalendarEventIntent.EditParticipant -> updateUiStateWithSavable { participantUpdate(intent) }
            is CalendarEventIntent.EditNotifySetting -> updateUiStateWithSavable { notifySettingUpdate(intent) }
            is CalendarEventIntent.EditDescription -> updateUiStateWithSavable { descriptionUpdate(intent) }
            is CalendarEventIntent.CancelEvent -> {
                // With check set and unsaved changes, a close confirmation is shown. Otherwise the
                // screen navigates back at once.
                val event = if (intent.check && hasEventDataChanged())
                    CalendarEventEditUiStateEvent.ShowCloseConfirmDialog
                else
                    CalendarEventEditUiStateEvent.NavigationBack
                updateUiState { cancelEventUpdate(event) }
            }

            is CalendarEventIntent.SaveEvent -> {
                // DSM participants whose email matches more than one account block the save. The
                // error lists them, e.g. "(a@x, a@x)".
                val duplicateParis = getDuplicateParticipant()
                if (duplicateParis.isNotEmpty()) {
                    val errorMessage = context.getString(R.string.error_calendar_email_is_duplicated) +
                            " (${duplicateParis.joinToString(separator = ", ") { it.email }})"
                    updateUiState { copy(uiStateEventList = uiStateEventList + CalendarEventEditUiStateEvent.ShowErrorMessage(null, errorMessage)) }
                } else {
                    // The plugin path may first ask which instances of a repeating event to
                    // change; the chosen policy then builds the sync.
                    if (CalendarPluginUtils.isCalendarPluginEnabled) {
                        // (Calendar Plugin) Show confirmation dialog to select apply policy if needed.
                        showApplyPolicyOrApplyChange {
                            generateCalendarSyncAndSubmit(it)
                        }
                    } else {
                        // Check whether needs to send invite mail.
                        if (uiState.value.participants.isNotEmpty() && MailPlusServerInfoManager.isSupportServerInviteEmail) {
                            updateUiState {
                                confirmServerSendMailUpdate(CalendarEventEditUiStateEvent.ConfirmServerSendMailOnDirectCreate)
                            }
                        } else {
                            invokeEventCreateApi()
                        }
                    }
                }

                // Logged on every SaveEvent, including when duplicates block the save or a dialog
                // is still pending.
                FirebaseEventUtil.logEditCalendar(uiState.value.entry)
            }

            is CalendarEventIntent.SaveWithPolicy -> generateCalendarSyncAndSubmit(applyPolicy = intent.applyPolicy)
            is CalendarEventIntent.DirectCreateEvent -> {
                // If invite mail info was requested but cannot be generated, an error is shown and
                // the event is still created without it.
                val inviteMailInfo = if (intent.withInviteMailInfo) ServerInviteMailInfo.generateInstance() else null
                if (intent.withInviteMailInfo && inviteMailInfo == null) {
                    showSendInviteMailFail()
                }
                invokeEventCreateApi(inviteMailInfo)
            }

            is CalendarEventIntent.SubmitSync -> {
                // The answer to ConfirmServerSendMailOnSubmit. If invite info cannot be generated,
                // an error is shown, the sync's inviteMailInfo is set to null, and the sync is
                // still submitted.
                val calendarSync = intent.calendarSync
                if (intent.withInviteMailInfo) {
                    val inviteMailInfo = ServerInviteMailInfo.generateInstance()
                    if (inviteMailInfo == null) {
                        showSendInviteMailFail()
                    }
                    calendarSync.inviteMailInfo = inviteMailInfo
                }
                getCalendarSyncManager()?.submit(calendarSync)
            }

            else -> {}
        }
    }

    /**
     * Runs only in create mode and only while the WebView is still alive. Parsing reports back
     * through a callback; a null result or a date in the past is ignored.
     */
    private fun onPasteSummaryToEmpty(content: String) {
        if (!uiState.value.isCreateEvent) {
            return
        }
        webViewRef?.get()?.let {
            TextDateParser.parseDate(it, content) callback@{ result ->
                result ?: return@callback
                val (isAllDay, startDate, endDate, isPast) = result
                if (isPast) return@callback
                // CheckAllDay is dispatched first because it resets the times to fixed values.
                // setDateTime then overwrites them with the parsed dates.
                dispatch(CalendarEventIntent.CheckAllDay(isAllDay))
                this@CalendarEventEditViewModel.setDateTime(true, startDate, isAllDay)
                // Without a parsed end, the end is one hour after the start.
                val endTime = endDate ?: DateUtilities.getDateShiftByHour(startDate, 1)
                this@CalendarEventEditViewModel.setDateTime(false, endTime, isAllDay)
            }
        }
    }

    /**
     * Converts through the default zone and sets the date before the time. Each start edit shifts
     * the end by the same amount, so the end set afterwards stays where it is placed. For all-day
     * events only the date is set.
     */
    private fun setDateTime(isStart: Boolean, date: Date?, isAllDay: Boolean) {
        date ?: return
        val dateTime = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
        val localDate = dateTime.toLocalDate()
        dispatch(CalendarEventIntent.EditDate(isStart, localDate))
        if (!isAllDay) {
            val localTime = dateTime.toLocalTime()
            dispatch(CalendarEventIntent.EditTime(isStart, localTime))
        }
    }

    /**
     * If the color currently follows the calendar, the new calendar's color takes over under the
     * same label. An explicitly chosen color is kept.
     */
    internal fun getNewEventColorInfo(intent: CalendarEventIntent.EditCalendar) = if (uiState.value.eventColorInfo.second == strSameAsCalendarColor)
        intent.calendar.color to strSameAsCalendarColor
    else
        uiState.value.eventColorInfo

    private fun showCalendarSelector() {
        // Only writable calendars are offered. Nothing is shown when there is no CalendarManager.
        val list = getCalendarManager()?.calendarDisplayList?.filter { it.isWritable } ?: return
        updateUiState { calendarSelectorShowUpdate(list) }
    }

    private fun showEventColorSelector() {
        // The first choice is the current calendar's color under the "same as calendar" label,
        // followed by the fixed event colors.
        val list = listOf(uiState.value.calendar.color to strSameAsCalendarColor) + CalendarColorMap.eventUsingColorKeyNames
        updateUiState { eventColorSelectorShowUpdate(list) }
    }

    /**
     * The state is updated before savability because updateSavable reads the new values.
     */
    private fun updateUiStateWithSavable(update: CalendarEventEditUiState.() -> CalendarEventEditUiState) {
        updateUiState(update)
        updateSavable()
    }

    internal fun updateUiState(update: CalendarEventEditUiState.() -> CalendarEventEditUiState) {
        // MutableStateFlow.update may rerun the lambda if the value changes concurrently, so
        // update blocks should only compute a new copy.
        _uiState.update { it.update() }
    }

    internal fun updateErrorMessage(@StringRes title: Int?, message: String) {
        val uiStateEvent = CalendarEventEditUiStateEvent.ShowErrorMessage(title, message)
        updateUiState(CalendarEventEditUpdateErrorMessage(uiStateEvent))
    }

    private fun updateErrorMessageAndLeave(message: String) {
        updateUiState {
            CalendarEventEditUpdateErrorMessageAndLeave(
                CalendarEventEditUiStateEvent.ShowMessage(
                    message
                ), CalendarEventEditUiStateEvent.NavigationBack
            )(this)
        }
    }

    internal fun notifyEventUpdatedAndLeave(calendarEvent: CalendarEvent, isDbUpdated: Boolean) {
        // Whether the event was created or changed is decided by isCreateEvent. NavigationBack is
        // queued after the notification.
        val event = if (uiState.value.isCreateEvent)
            CalendarEventEditUiStateEvent.OnEventCreated(
                calendarEvent, isDbUpdated
            )
        else
            CalendarEventEditUiStateEvent.OnEventChanged(
                calendarEvent, isDbUpdated
            )
        updateUiState(CalendarEventEditNotifyUpdatedAndLeave(event, CalendarEventEditUiStateEvent.NavigationBack))
    }

    // endregion

    // region - Create / Update / Delete data
    private fun generateCalendarSyncAndSubmit(applyPolicy: CalendarEventIntent.ApplyPolicy?) {
        updateUiState { CalendarEventEditGenerateSyncSubmitFlag(this) }
        val calendarSync =
            if (uiState.value.isCreateEvent) {
                // A new event gets a unique local id from the provider and is built on an empty
                // CalendarEventVo. Its calendar is remembered as the default for the next new
                // event.
                val localEventId = CalendarEventUtils.queryUniqueLocalEventId(context)
                val eventForCreate = getEventByUiState(
                    uiState.value,
                    CalendarEvent(CalendarEventVo()).copy(id = localEventId)
                )
                CalendarPreferenceUtils.setLastNewEventCalendar(eventForCreate.originalCalId)
                val syncCallback = getSyncCallback(eventForCreate, true)
                ImmediateCalendarSync.generateForCreate(eventForCreate, syncCallback)
            } else {
                // Edit mode requires originalEvent to have been loaded in init; otherwise
                // checkNotNull throws IllegalStateException.
                val originalEvent = checkNotNull(originalEvent)
                val eventForUpdate = getEventByUiState(uiState.value, originalEvent)
                // A null or non-SINGLE policy keeps the event's recurrenceId. SINGLE, or a null
                // recurrenceId, falls back to requireRecurrenceId. The callback receives the event
                // with that id.
                var eventIdForSync =
                    originalEvent.recurrenceId.takeIf { applyPolicy != CalendarEventIntent.ApplyPolicy.SINGLE }
                        ?: originalEvent.requireRecurrenceId()
                val syncCallback = getSyncCallback(eventForUpdate.copy(recurrenceId = eventIdForSync), false)
                ImmediateCalendarSync.generateForUpdate(
                    applyPolicy = applyPolicy,
                    newEvent = eventForUpdate,
                    originalEvent = originalEvent,
                    callback = syncCallback
                )
            }
        // Case 1. Ask for confirmation when the server needs to send invite mail.
        if (calendarSync.isNeedToSendMail && MailPlusServerInfoManager.isSupportServerInviteEmail) {
            updateUiState { confirmServerSendMailOnSubmitUpdate(CalendarEventEditUiStateEvent.ConfirmServerSendMailOnSubmit(calendarSync)) }
            return
        }
        // Case 2. Submit the sync directly.
        getCalendarSyncManager()?.submit(calendarSync)
    }

    private fun getSyncCallback(newEvent: CalendarEvent, isCreate: Boolean): (CalendarSyncResult, ImmediateCalendarSync) -> Unit {
        // The callback keeps a reference to this view model, so results are reported back through
        // its internal methods.
        return CalendarEventEditSyncCallback(newEvent, this, isCreate)
    }

    internal fun checkSendInviteMail(newEvent: CalendarEvent, evtIcal: String, sync: ImmediateCalendarSync, isDbUpdated: Boolean) {
        // Runs on the IO dispatcher in viewModelScope, so the work is cancelled when the ViewModel
        // is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            checkSendInviteMailSuspend(sync, newEvent, evtIcal, this@CalendarEventEditViewModel, isDbUpdated)
        }
    }

    private fun getDuplicateParticipant(): List<CalendarEventParticipant> {
        // Only DSM-type participants are checked. With accounts [a, a, b], participant a is
        // reported and participant b is not.
        val participants = uiState.value.participants
            .filter { it.getType() == CalendarEventParticipant.Type.DSM }
        return participants.filter { participant -> accountMails.count { it == participant.email } > 1 }
    }

    private fun showApplyPolicyOrApplyChange(applyChange: (CalendarEventIntent.ApplyPolicy?) -> Unit) {
        val applyPolicyList = getApplyPolicyList()
        // No policies means apply with null. A single policy is applied without asking. Two or
        // more show a selector.
        when (applyPolicyList.size) {
            0 -> {
                applyChange.invoke(null)
            }

            1 -> {
                applyChange.invoke(applyPolicyList[0])
            }

            else -> {
                // Use the list's hash code as the event id.
                val id = applyPolicyList.hashCode().toLong()
                updateUiState {
                    applyPolicyUpdate(CalendarEventEditUiStateEvent.ShowApplyPolicy(id, applyPolicyList))
                }
            }
        }
    }

    private fun getApplyPolicyList(): List<CalendarEventIntent.ApplyPolicy> {
        val uiState = uiState.value
        // New events and non-repeating events never need a policy, so an empty list is returned.
        if (uiState.isCreateEvent) {
            return listOf()
        }
        val originalEvent = checkNotNull(originalEvent)
        // The event is not repeat.
        if (!originalEvent.isRepeatEvent) {
            // No need to ask policy if the event is NOT repeat.
            return listOf()
        }
        // Necessity to ask policy when status is as below
        // - The event still repeats.
        // - Followings are same
        //    * The events are from same calendar.
        //    * The participants not changed.
        val isRepeatRemoved = uiState.repeatSetting == CalendarEventRepeatSetting()
        val isParticipantsChanged = uiState.participants != originalEvent.participants
        val isCalendarChanged = uiState.calendar.originalId != originalEvent.originalCalId
        // Removing the repeat, changing participants or moving to another calendar can only apply
        // to the whole series.
        if (isRepeatRemoved || isParticipantsChanged || isCalendarChanged) {
            // Only "All" can be chosen
            return listOf(CalendarEventIntent.ApplyPolicy.ALL)
        }
        // Otherwise the list starts from every policy and is narrowed below.
        val list = CalendarEventIntent.ApplyPolicy.entries.toMutableList()
        // - The repeat-setting changed while the start date stays the same.
        val isRepeatSettingsChanged = uiState.repeatSetting != originalEvent.repeatSetting
        if (isRepeatSettingsChanged) {
            // The full start date-time is compared. Moving the start by one hour on the same day
            // keeps SINGLE available.
            val isStartDateSame = uiState.startDateTime == originalEvent.startDateTime
            if (isStartDateSame) {
                list.remove(CalendarEventIntent.ApplyPolicy.SINGLE)
            }
        }
        // - The user is an attendee.
        // - The user selected the first event instance.
        if (originalEvent.isInvitedEvent || originalEvent.isFirstOfRepeatEvent) {
            // Invited events and the first instance of a series cannot offer FOLLOWING.
            list.remove(CalendarEventIntent.ApplyPolicy.FOLLOWING)
        }
        return list
    }

    private fun invokeEventCreateApi(inviteMailInfo: ServerInviteMailInfo? = null) {
        // The start state is set before the event is built from the current UI state.
        updateUiState { eventCreateStartUpdate() }

        val localEventId = CalendarEventUtils.queryUniqueLocalEventId(context)
        val eventForCreate = getEventByUiState(
            uiState.value, CalendarEvent(CalendarEventVo()).copy(id = localEventId)
        )
        CalendarPreferenceUtils.setLastNewEventCalendar(eventForCreate.originalCalId)
        val work = CalendarEventCreateWork(StatusManager.getMailWorkEnvironmentInstance(), eventForCreate, inviteMailInfo)
        val workHandler = object : SimpleWorkStatusHandler<CalendarEventResult>() {
            override fun onPostResult(result: CalendarEventResult) {
                val (event, evtIcal) = result
                // The sync is built only to learn whether invite mail is needed. If it is and the
                // server cannot send invites, the mail is handled through checkSendInviteMail;
                // otherwise the screen marks the event created and leaves.
                val sync = ImmediateCalendarSync.generateForCreate(event, CalendarEventEditCreateApiImmediateSync)
                if (sync.isNeedToSendMail &&
                    !MailPlusServerInfoManager.isSupportServerInviteEmail) {
                    checkSendInviteMail(event, evtIcal, sync, false)
                } else {
                    updateUiState { eventCreatedUpdate() }
                    notifyEventUpdatedAndLeave(event, false)
                }
            }

            override fun onPostException(exception: Exception?) {
                // Failure resets the creating state and shows the create-fail title with an
                // interpreted message.
                updateUiState { eventCreateFailUpdate() }
                updateErrorMessage(R.string.calendar_event_create_fail, getErrorMessage(exception))
            }
        }
        CoroutineWorkExecutorFactory.generateWorkTask(work, workHandler)
            .executeOnDispatcher(Dispatchers.IO)
    }

    internal fun getErrorMessage(exception: Exception?): String {
        return CalendarExceptionInterpreter(context).interpreteException(exception)
    }

    fun eventConsumed(id: Long) {
        // The UI calls this after handling a queued event with this id, so the event is not
        // delivered again.
        updateUiState { eventConsumedUpdate(id) }
    }
    // endregion

    // region - Manipulate the CalendarEventEditUiState
    private fun CalendarEventEditUiState.updateAllDayWithStartEndTime(intent: CalendarEventIntent.CheckAllDay): CalendarEventEditUiState {
        // All-day runs from 00:00 to 23:59:59 (LocalTime.MAX truncated to seconds); timed runs
        // from 09:00 to 10:00. Dates are kept, the zone is emptied for all-day, and notify
        // settings are cleared.
        val startTime = if (intent.isAllDay) LocalTime.of(0, 0) else LocalTime.of(9, 0)
        val endTime = if (intent.isAllDay) LocalTime.MAX.truncatedTo(ChronoUnit.SECONDS) else LocalTime.of(10, 0)
        val timeZoneId = getSystemZoneIdInServerList().takeIf { !intent.isAllDay } ?: ""
        return copy(
            isAllDay = intent.isAllDay,
            timeZoneId = timeZoneId,
            startDateTime = startDateTime.with(startTime),
            endDateTime = endDateTime.with(endTime),
            notifySettings = emptyList()
        )
    }

    private fun getSystemZoneIdInServerList(): String {
        // Uses the device zone id when the server list contains it, otherwise the first server
        // entry.
        return ZoneId.systemDefault().id
            .takeIf { serverTimeZoneList.contains(it) } ?: serverTimeZoneList.first()
    }


    private fun CalendarEventEditUiState.updateStartEndDate(intent: CalendarEventIntent.EditDate): CalendarEventEditUiState {
        // A new start date moves the end by the same Period. A start moved from 3 May to 5 May
        // moves an end of 3 May 10:00 to 5 May 10:00, and the weekly repeat weekday may follow.
        return if (intent.isStartDate) {
            val originalStartDate = startDateTime.toLocalDate()
            val newStartDate = intent.date
            val diffPeriod = Period.between(originalStartDate, newStartDate)
            val newRepeatSetting = getNewRepeatSetting(originalStartDate, newStartDate)
            copy(
                startDateTime = startDateTime.with(newStartDate),
                endDateTime = endDateTime.plus(diffPeriod),
                repeatSetting = newRepeatSetting
            )
        } else {
            val newEndDateTime = endDateTime.with(intent.date)
            // If the end date would fall before the start, the start is moved to one hour before
            // the new end. For example, a start of 5 May 09:00 with the end set to 4 May 10:00
            // gives a start of 4 May 09:00.
            if (newEndDateTime.isBefore(startDateTime)) {
                //Endtime must after start time
                copy(
                    startDateTime = newEndDateTime.minusHours(1),
                    endDateTime = newEndDateTime
                )
            } else {
                copy(endDateTime = newEndDateTime)
            }
        }
    }

    private fun CalendarEventEditUiState.updateStartEndTime(intent: CalendarEventIntent.EditTime): CalendarEventEditUiState {
        return if (intent.isStartTime) {
            // Duration.between uses times only and is negative when the start moves earlier. A
            // start moved from 09:00 to 11:00 moves an end of 10:00 to 12:00.
            val diffDuration = Duration.between(startDateTime.toLocalTime(), intent.time)
            copy(
                startDateTime = startDateTime.with(intent.time),
                endDateTime = endDateTime.plus(diffDuration)
            )
        } else {
            val newEndDateTime = endDateTime.with(intent.time)
            // An end before the start pulls the start to one hour before the end, keeping the end
            // after the start.
            if (newEndDateTime.isBefore(startDateTime)) {
                //Endtime must after start time
                copy(
                    startDateTime = newEndDateTime.minusHours(1),
                    endDateTime = newEndDateTime
                )
            } else {
                copy(endDateTime = newEndDateTime)
            }
        }
    }

    private fun getNewRepeatSetting(originalStartDate: LocalDate, newStartDate: LocalDate): CalendarEventRepeatSetting {
        val originRepeatSetting = uiState.value.repeatSetting
        val originalWeekDay = CalendarEventRepeatSetting.Weekday.fromDayOfWeek(originalStartDate.dayOfWeek)
        val newWeekday = CalendarEventRepeatSetting.Weekday.fromDayOfWeek(newStartDate.dayOfWeek)
        // Only a weekly repeat on exactly one weekday that equals the old start's weekday follows
        // the move. Weekly on Monday with the start moved to Wednesday becomes weekly on
        // Wednesday; multi-day or other repeat types are unchanged.
        if(originRepeatSetting.type == CalendarEventRepeatSetting.Type.WEEK
            && originRepeatSetting.weekday.size == 1
            && originRepeatSetting.weekday[0] == originalWeekDay) {
            return originRepeatSetting.copy(weekdayRaw = listOf(newWeekday.value))
        } else {
            return originRepeatSetting
        }
    }

    private fun updateSavable() {
        // In create mode isSavable needs a non-empty summary. In edit mode it needs a non-empty
        // summary and at least one changed field.
        if (originalUiState.isCreateEvent) {
            updateUiState(CalendarEventEditUpdateSavable)
        } else {
            updateUiState { copy(isSavable = summary.isNotEmpty() && hasEventDataChanged()) }
        }
    }

    private fun hasEventDataChanged(): Boolean {
        // Compares only editable fields, so queued UI events and flags such as isCreateEvent or
        // isSubEvent never count as changes.
        return uiState.value.run {
            summary != originalUiState.summary
                    || location != originalUiState.location
                    || isAllDay != originalUiState.isAllDay
                    || startDateTime != originalUiState.startDateTime
                    || endDateTime != originalUiState.endDateTime
                    || timeZoneId != originalUiState.timeZoneId
                    || repeatSetting != originalUiState.repeatSetting
                    || calendar != originalUiState.calendar
                    || eventColorInfo != originalUiState.eventColorInfo
                    || participants != originalUiState.participants
                    || notifySettings != originalUiState.notifySettings
                    || description != originalUiState.description
        }
    }
    // endregion

    // region - Ultis
    /**
     * Builds the UI-State from the event, on top of the current UI-State.
     */
    private fun getUiStateByEvent(calendarEvent: CalendarEvent): CalendarEventEditUiState {
        // A calendar the manager cannot find becomes a blank CalendarItem.
        val calendar = getCalendarManager()?.getCalendarItem(calendarEvent.originalCalId) ?: CalendarItem()
        // An empty event color falls back to the calendar's color with the "same as calendar"
        // label; otherwise the name comes from CalendarColorMap.
        val eventColor = calendarEvent.color.ifEmpty { calendar.color }.toString()
        val eventColorName = if (calendarEvent.color.isEmpty()) {
            //SameAsCalendarName
            strSameAsCalendarColor
        } else {
            CalendarColorMap.getColorName(eventColor)
        }
        val eventColorInfo = eventColor to eventColorName
        // Built on the current flow value, so fields not listed here keep their current values.
        return uiState.value.copy(
            isCreateEvent = false,
            summary = calendarEvent.summary,
            location = calendarEvent.location,
            isAllDay = calendarEvent.isAllDay,
            startDateTime = calendarEvent.startDateTime,
            endDateTime = calendarEvent.endDateTime,
            timeZoneId = calendarEvent.timeZoneId,
            repeatSetting = calendarEvent.repeatSetting,
            calendar = calendar,
            eventColorInfo = eventColorInfo,
            participants = calendarEvent.participants,
            notifySettings = calendarEvent.notifySettingList,
            description = calendarEvent.description,
            isSubEvent = calendarEvent.isSubEvent,
            isInvited = calendarEvent.isInvitedEvent,
            fromSynoAppUrl = calendarEvent.fromSynoAppUrl
        )
    }

    /**
     * Get the event by the UI-State, based on [baseCalendarEvent].
     */
    private fun getEventByUiState(uiState: CalendarEventEditUiState, baseCalendarEvent: CalendarEvent): CalendarEvent {
        // The "same as calendar" label stores an empty color, so the event keeps following its
        // calendar's color.
        val eventColor = uiState.eventColorInfo.takeIf { it.second != strSameAsCalendarColor }?.first ?: ""
        // A default CalendarEventRepeatSetting means not repeating. The zone is emptied for
        // all-day events, as in the create defaults.
        val event = baseCalendarEvent.copy(
            originalCalId = uiState.calendar.originalId,
            isRepeatEvent = uiState.repeatSetting != CalendarEventRepeatSetting(),
            repeatSetting = uiState.repeatSetting,
            summary = uiState.summary,
            startDateTime = uiState.startDateTime,
            endDateTime = uiState.endDateTime,
            timeZoneId = uiState.timeZoneId.takeIf { !uiState.isAllDay } ?: "",
            description = uiState.description,
            location = uiState.location,
            color = eventColor,
            isAllDay = uiState.isAllDay,
            participants = uiState.participants,
            notifySettings = uiState.notifySettings,
            fromSynoAppUrl = uiState.fromSynoAppUrl,
        )
        // Refresh the epoch seconds from the new start / end date-time
        return event.copy(
            epochSecondStart = event.epochSecondStart,
            epochSecondEnd = event.epochSecondEnd
        )
    }
    private fun showSendInviteMailFail() {
        // Queued when invite mail info cannot be generated; the save or submit still goes ahead.
        updateUiState {
            sendInviteMailFailUpdate(CalendarEventEditUiStateEvent.ShowNoInviteMailSenderError)
        }
    }
    // endregion
}
