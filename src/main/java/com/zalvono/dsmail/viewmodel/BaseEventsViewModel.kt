/*
 * Keeps the state of a calendar event list and loads events for a sliding window of dates held in
 * dateRange. Intents enter through dispatch. A GetEvents intent works out which dates are not yet
 * covered, merges local repository events with the shown list, publishes the result through
 * uiState and can then start a remote fetch whose result is merged again by displayId. The two
 * load-more fetchers pull batches of 50 past either edge of the window. Delete, visibility and
 * submit intents build sync jobs for the calendar sync manager, and the callbacks of those jobs
 * feed results back into uiState.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Range
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.CalendarEventHelper
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncManager
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncResult
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork
import com.zalvono.dsmail.net.interpreters.CalendarExceptionInterpreter
import com.zalvono.dsmail.repository.IfCalendarEventRepository
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class BaseEventsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Every change goes through updateUiState, which replaces the whole state value; callers read
     * the current state through uiState.value.
     */
    private val _uiState = MutableStateFlow(CalendarEventsUiState())
    val uiState: StateFlow<CalendarEventsUiState> = _uiState.asStateFlow()

    /**
     * Guards dateRange, the span of days whose events are loaded. Readers take the read lock, and
     * every write goes through updateDateRange. EMPTY_DATE_RANGE in dateRange means nothing is
     * loaded, so the next GetEvents builds a fresh range and queries all of it.
     */
    private val rangeLock = ReentrantReadWriteLock()
    // refer to getQueryRangeAndUpdateCurrentDateRange
    private var dateRange: Range<LocalDate> = EMPTY_DATE_RANGE

    protected val context: Context get() = getApplication<Application>()
    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners. A change to either visibility preference triggers a refresh around the current
     * date that includes the remote fetch.
     */
    private val preferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "show_calendar_hidden_event",
                "show_calendar_declined_event" -> {
                    refresh(fetchLocalOnly = false)
                }
            }
        }
    /**
     * Calendar ids passed with every remote fetch. The set is empty until
     * refreshEventsByCalendarIds replaces it.
     */
    private var localSelectedCalendarIds: Set<String> = setOf()

    /**
     * Receives (oldId, newId) pairs from the sync manager. Only the displayed states that carry
     * oldId are rewritten; if none match, the state is left unchanged and no refresh is started.
     */
    private val eventIdChangeObserver = Observer<Pair<Long, Long?>> {
        val oldId = it.first
        val newId = it.second
        val changedEvents =
            uiState.value.calendarViewStates.filter { event -> event.id == oldId }
        if (changedEvents.isEmpty()) return@Observer

        // must update state before fetch raw events
        updateUiState { state ->
            EventIdChangeUpdate(changedEvents, newId)(state).copy(needToRefreshAfterSubmitSync = false)
        }

        refresh(fetchLocalOnly = true)
    }

    /**
     * Looked up on each access, so it is null whenever App has no user component. Every use goes
     * through ?. and does nothing in that case.
     */
    private val calendarSyncManager: CalendarSyncManager?
        get() {
            return App.getInstance().userComponent?.calendarSyncManager()
        }

    /**
     * Supplied by the subclass; all local reads and remote fetches in this class go through it.
     */
    internal abstract val eventRepository: IfCalendarEventRepository

    /**
     * observeForever is not tied to a lifecycle, so onCleared must undo both registrations made
     * here. If no sync manager exists at construction, this instance never observes id changes.
     */
    init {
        calendarSyncManager?.calendarIdChangedLiveData?.observeForever(eventIdChangeObserver)
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    fun getCurrentDate(): LocalDate {
        return uiState.value.currentDate
    }

    /**
     * Starts over around date. Resetting dateRange to EMPTY_DATE_RANGE makes the GetEvents handler
     * build a new range and query all of it, instead of only a missing edge. With fetchLocalOnly
     * false, a remote fetch follows the local load.
     */
    fun refresh(
        date: LocalDate = getCurrentDate(),
        fetchLocalOnly: Boolean
    ) {
        updateUiState {
            RefreshStarted(it).copy(
                needToRefreshAfterSubmitSync = true,
                processingEvents = null
            )
        }
        updateDateRange(EMPTY_DATE_RANGE)
        dispatch(CalendarEventsIntent.GetEvents(date, fetchLocalOnly))
    }

    fun setDisplayDate(date: LocalDate) {
        updateUiState(DisplayDateUpdate(date))
    }

    fun eventConsumed(id: Long) {
        updateUiState(RemoveConsumedEvents(id))
    }

    /**
     * Each intent is turned into a one-shot UI event in the state, a background load or a sync
     * submission. GetEvents runs on GET_EVENT_DISPATCHER, a single thread, so successive GetEvents
     * requests run one after another and their range changes never interleave.
     */
    fun dispatch(intent: CalendarEventsIntent) {
        when (intent) {
            is CalendarEventsIntent.GetEvents -> {
                viewModelScope.launch(GET_EVENT_DISPATCHER) {
                    handleGetEventsIntent(intent)
                }
            }
            is CalendarEventsIntent.LoadPrevEvents -> {
                loadPrevEventFetcher.fetch()
            }
            is CalendarEventsIntent.LoadNextEvents -> {
                loadNextEventFetcher.fetch()
            }
            is CalendarEventsIntent.CreateEvent -> {
                updateUiState(AddCreateEventNavigation(intent))
            }
            is CalendarEventsIntent.ViewEventDetail -> {
                updateUiState(AddEventDetailNavigation(intent))
            }
            is CalendarEventsIntent.EditEvent -> {
                updateUiState(AddEditEventNavigation(intent))
            }
            is CalendarEventsIntent.DeleteEvent -> {
                // A non-repeating event gets an empty policy list and a plain confirm. A repeating
                // event first asks which occurrences to delete.
                val applyPolicyList = getApplyPolicyList(intent.calendarEvent)
                val uiEvent = if (applyPolicyList.isEmpty()) {
                    CalendarEventsUiStateEvent.ShowDeleteConfirm(intent.calendarEvent)
                } else {
                    CalendarEventsUiStateEvent.ShowDeleteApplyPolicy(
                        intent.calendarEvent,
                        applyPolicyList
                    )
                }
                updateUiState(AddDeleteEventPrompt(uiEvent))
            }
            is CalendarEventsIntent.DeleteEventWithPolicy -> {
                generateDeleteCalendarSyncAndSubmit(intent.calendarEvent, intent.applyPolicy)
            }
            is CalendarEventsIntent.ToggleEventVisibility -> {
                generateToggleEventVisibilitySyncAndSubmit(intent.calendarEvent, intent.entry)
            }
            is CalendarEventsIntent.NavigateToDayView -> {
                updateUiState(AddDayViewNavigation(intent))
            }
            is CalendarEventsIntent.NavigateToEvent -> {
                // The event's start drives two things: its date picks the range to refresh, and
                // its time becomes the focus time. The detail screen is requested before the
                // refresh starts.
                val startTime = with(IfCalendarDateTimeIdentify) { intent.dateTimeIdentify.startDateTime }

                dispatch(CalendarEventsIntent.ViewEventDetail(intent.dateTimeIdentify))

                refresh(date = startTime.toLocalDate(), fetchLocalOnly = false)
                updateUiState(AddFocusTimeOfEvent(CalendarEventsUiStateEvent.FocusTime(startTime.toLocalTime())))
            }
            is CalendarEventsIntent.SelectDate -> {
                updateUiState(AddFocusDate(intent))
            }
            is CalendarEventsIntent.SelectToday -> {

                // now is read once, so the focus time and the date refreshed after the 200 ms
                // delay stay consistent even if the clock passes midnight during the wait.
                val now = LocalDateTime.now()
                updateUiState(AddFocusTimeOfNow(CalendarEventsUiStateEvent.FocusTime(now.toLocalTime())))

                viewModelScope.launch {
                    delay(200)
                    val date = now.toLocalDate()
                    refresh(date = date, fetchLocalOnly = false)
                    dispatch(CalendarEventsIntent.SelectDate(date))
                }
            }
            is CalendarEventsIntent.SubmitSync -> {
                val calendarSync = intent.calendarSync

                // When invite mail info is requested but none can be generated, an error event is
                // shown and the sync is never submitted; the return leaves dispatch.
                if (intent.withInviteMailInfo) {
                    val inviteMailInfo = ServerInviteMailInfo.generateInstance()
                    if (inviteMailInfo == null) {
                        updateUiState(AddNoInviteMailSenderErrorOnSubmit(CalendarEventsUiStateEvent.ShowNoInviteMailSenderError))
                        return
                    }
                    calendarSync.inviteMailInfo = inviteMailInfo
                }
                // Does nothing when there is no sync manager.
                calendarSyncManager?.submit(calendarSync)
            }
        }
    }

    /**
     * The ids are stored before refreshing, so the remote fetch started by this refresh already
     * uses them.
     */
    fun refreshEventsByCalendarIds(localSelectedCalendarIds: Set<String>) {
        this.localSelectedCalendarIds = localSelectedCalendarIds
        refresh(fetchLocalOnly = false)
    }

    /**
     * Shared load-more flow: the next local batch is shown at once, dateRange is widened to cover
     * it, and then the remote step starts. Subclasses only choose which edge of dateRange to load
     * from and how to fetch remotely.
     */
    abstract inner class LoadMoreEventFetcher {
        /**
         * Snapshot of the displayed list, taken when fetch() begins.
         */
        protected var previousEventsBeforeFetch: List<CalendarEventViewState> = listOf()
        protected val currentDisplayEvents get() = uiState.value.calendarViewStates

        /**
         * Example: with [A, B] shown and a local batch [B2, C], where B2 shares B's displayId, the
         * new list is [A, B2, C]. The range then widens from the earliest start to the latest end
         * among those three, converted to dates in the system zone.
         */
        fun fetch() {
            previousEventsBeforeFetch = currentDisplayEvents

            val localEvents = getLocalEventsByLimit()
            val newEvents = getUnionCalendarEventViewStates(previousEventsBeforeFetch, localEvents)
            if (newEvents.isNotEmpty()) {
                val startTime = newEvents.minOf { it.calendarEventTimeInfo.epochSecondStart }
                val endTime = newEvents.maxOf { it.calendarEventTimeInfo.epochSecondEnd }
                val startDate = DateTimeUtilities.getLocalDate(startTime, ZoneId.systemDefault())
                val endDate = DateTimeUtilities.getLocalDate(endTime, ZoneId.systemDefault())
                updateDateRangeIfNecessary(startDate, endDate)
            }
            // The list is replaced and the processing flags are cleared before the month's event
            // dates are recomputed from the new list.
            updateUiState {
                ReplaceDisplayEvents(newEvents)(it).copy(
                    processingEvents = null,
                    isProcessing = false
                )
            }
            updateDatesContainsEventInCurrentMonth()

            // The remote step runs in viewModelScope, after the local batch is already on screen.
            viewModelScope.launch {
                fetchRemote()
            }
        }

        abstract fun getLocalEventsByLimit(): List<CalendarEventViewState>

        abstract suspend fun fetchRemoteEventList()
    }

    /**
     * Loads up to 50 events from the upper edge of dateRange onward. It passes false as the
     * repository's direction flag; the lower-edge fetcher passes true.
     */
    private val loadNextEventFetcher = object : LoadMoreEventFetcher() {
        override fun getLocalEventsByLimit(): List<CalendarEventViewState> {
            val upper = rangeLock.read { dateRange.upper }
            return eventRepository.getLocalEventsByLimit(upper, 50, false)
        }

        // Asks the server only for the edge day itself, from its start to LocalTime.MAX, using
        // FETCH_NEXT_BY_LIMIT. The local batch is read again so the comparison in
        // fetchRemoteEventList uses the current repository content. LoadNextStartUpdate and
        // LoadNextEndUpdate bracket the call.
        override suspend fun fetchRemoteEventList() {
            val upper = rangeLock.read { dateRange.upper }
            updateUiState(LoadNextStartUpdate)
            this@BaseEventsViewModel.fetchRemoteEventList(
                getLocalEventsByLimit(),
                upper.atStartOfDay(),
                upper.atTime(LocalTime.MAX),
                listOf(CalendarEventListComplexWork.APPROACH.FETCH_NEXT_BY_LIMIT)
            )
            updateUiState(LoadNextEndUpdate)
        }
    }

    /**
     * Mirror of loadNextEventFetcher on the lower edge, using the true direction flag and
     * FETCH_PREV_BY_LIMIT. It emits no start or end update around the remote call.
     */
    private val loadPrevEventFetcher = object : LoadMoreEventFetcher() {
        override fun getLocalEventsByLimit(): List<CalendarEventViewState> {
            val lower = rangeLock.read { dateRange.lower }
            return eventRepository.getLocalEventsByLimit(lower, 50, true)
        }

        override suspend fun fetchRemoteEventList() {
            val lower = rangeLock.read { dateRange.lower }
            this@BaseEventsViewModel.fetchRemoteEventList(
                getLocalEventsByLimit(),
                lower.atStartOfDay(),
                lower.atTime(LocalTime.MAX),
                listOf(CalendarEventListComplexWork.APPROACH.FETCH_PREV_BY_LIMIT)
            )
        }
    }

    /**
     * On the first fetch, up to 50 events before the range and 50 after it are added. The merge is
     * by displayId, and the range events replace any duplicates among those extra events.
     */
    private fun getLocalEvents(queryRange: Range<LocalDate>): List<CalendarEventViewState> {
        return eventRepository.getLocalEvents(queryRange.lower, queryRange.upper).let {
            // when no internet and user open app, uiState.calendarViewState will be empty
            // to make sure previous, current, next day info is not empty
            if (uiState.value.firstFetchEvent) {
                val fetchLimit = 50
                val prevEvents =
                    eventRepository.getLocalEventsByLimit(queryRange.lower, fetchLimit, true)
                val nextEvents =
                    eventRepository.getLocalEventsByLimit(queryRange.upper, fetchLimit, false)
                getUnionCalendarEventViewStates(prevEvents + nextEvents, it)
            } else it
        }
    }

    /**
     * The background thread works out the missing range, merges the cached list with local events
     * and publishes the result. It then either stops, for a local-only request, or launches the
     * remote step.
     */
    private fun handleGetEventsIntent(intent: CalendarEventsIntent.GetEvents) {
        val targetDate = intent.targetDate

        // cache dataRange; if dataRange change during getting events, we lose the user experience
        val dateRange = rangeLock.read { this.dateRange }
        // This call may widen dateRange or replace it; comparing the snapshot with the updated
        // range tells which happened.
        val queryRange = getQueryRangeAndUpdateCurrentDateRange(targetDate)

        // targetDate is already covered by dateRange so we don't need to query
        if (queryRange == EMPTY_DATE_RANGE) {
            // Even when nothing needs loading, the current date may have moved to another month,
            // so the event dates are recomputed.
            updateDatesContainsEventInCurrentMonth()
            return
        }

        // Widening keeps the snapshot inside the new range, so the shown states stay. A replaced
        // range that no longer contains the snapshot drops them.
        val cachedEventViewStates: List<CalendarEventViewState> = rangeLock.read {
            // If dateRange is changed, the cache calendarEvents must be invalid
            if (this.dateRange.contains(dateRange)) uiState.value.calendarViewStates else emptyList()
        }

        val localEvents = getLocalEvents(queryRange)

        // The extra first-fetch batches can lie outside queryRange, so dateRange is widened to
        // their earliest start date and latest end date.
        if (uiState.value.firstFetchEvent) {
            updateDateRangeIfNecessary(localEvents)
        }

        // We expect Local and Cache anyone has data can get user know the current situation
        val newEvents = getUnionCalendarEventViewStates(cachedEventViewStates, localEvents)
        updateUiState(HandleGetEventsUpdate(targetDate, newEvents))
        updateDatesContainsEventInCurrentMonth()

        // Local-only requests end here and clear the processing flags. Other requests launch the
        // remote step in viewModelScope with queryRange and the same local list.
        if (intent.fetchLocalOnly) {
            updateUiState {
                HandleGetEventsClearUpdate(it).copy(
                    processingEvents = null,
                    isProcessing = false
                )
            }
            return
        }

        viewModelScope.launch {
            handleGetEventsIntent(queryRange, localEvents)
        }
    }

    /**
     * The first fetch also asks for the batches before and after the range, matching the extra
     * local batches read by getLocalEvents. Later fetches ask only for the range.
     */
    internal fun getFetchApproachesForGetEvents(): List<CalendarEventListComplexWork.APPROACH> {
        return if (_uiState.value.firstFetchEvent) {
            listOf(
                CalendarEventListComplexWork.APPROACH.FETCH_BY_RANGE,
                CalendarEventListComplexWork.APPROACH.FETCH_PREV_BY_LIMIT,
                CalendarEventListComplexWork.APPROACH.FETCH_NEXT_BY_LIMIT
            )
        } else {
            listOf(
                CalendarEventListComplexWork.APPROACH.FETCH_BY_RANGE
            )
        }
    }

    /**
     * Fetch events from server and merge them into the current list when they differ from the local ones
     */
    internal suspend fun fetchRemoteEventList(
        localEventsInQueryRange: List<CalendarEventViewState>,
        startDateTime: LocalDateTime,
        endDateTime: LocalDateTime,
        fetchApproaches: List<CalendarEventListComplexWork.APPROACH>
    ) {
        val calendarEventListResult = eventRepository.fetchEvents(
            startDateTime = startDateTime,
            endDateTime = endDateTime,
            fetchApproaches = fetchApproaches,
            calendarIds = localSelectedCalendarIds,
        )


        // A failed result changes nothing. On success dateRange is widened to the dates the result
        // reports, even when the events equal the local ones.
        if (calendarEventListResult.isSuccess) {

            val events = calendarEventListResult.events
            updateDateRangeIfNecessary(
                calendarEventListResult.startLocalDate,
                calendarEventListResult.endLocalDate
            )

            // List equality is order-sensitive and uses each element's equals, so the same events
            // in a different order still count as a change.
            if (events != localEventsInQueryRange) {
                // filter cacheEvents by range and assign events has same id
                val keepEvents = uiState.value.calendarViewStates.minus(localEventsInQueryRange.toSet())
                // minus drops every shown state equal to one of the local states, and the server
                // list is then merged in by displayId. Example: shown [A, L1, X], local [L1] and
                // server [L1b, S] give [A, X, L1b, S], provided L1b shares no displayId with A or
                // X.
                val newEvents =
                    getUnionCalendarEventViewStates(keepEvents, events)
                updateUiState {
                    FetchRemoteEventListUpdate(newEvents)(it).copy(
                        processingEvents = null,
                        isProcessing = false
                    )
                }
                updateDatesContainsEventInCurrentMonth()
            }
        }
    }


    /**
     * An old state is dropped when any new state has its displayId, and the new states are
     * appended after the kept ones, so the new states win on duplicates. Duplicates within
     * newEvents are kept. The cost grows with the product of the two list sizes.
     */
    private fun getUnionCalendarEventViewStates(
        oldEvents: List<CalendarEventViewState>,
        newEvents: List<CalendarEventViewState>
    ) = oldEvents.filterNot { oldEvent -> newEvents.any { it.displayId == oldEvent.displayId } } + newEvents


    /**
     * Publishes every date that has at least one event, from one week before the first day of the
     * current month to one week after its last day. It reads uiState when called, so it must run
     * after the event list has been replaced.
     */
    private fun updateDatesContainsEventInCurrentMonth() {
        val events = uiState.value.calendarViewStates
        val startOfMonth = uiState.value.currentDate.withDayOfMonth(1)
        // Starting from the first day, plusMonths(1).minusDays(1) gives the month's last day, for
        // example the 30th in a 30-day month.
        val endOfMonth = startOfMonth.plusMonths(1).minusDays(1)

        val datesContainsEvent = mutableSetOf<LocalDate>()
        events.map { it.calendarEventTimeInfo }
            .forEach { calendarEventTimeInfo ->
                datesContainsEvent.addAll(
                    calendarEventTimeInfo.getDatesContainsEventInRange(
                        startOfMonth.minusWeeks(
                            1
                        ), endOfMonth.plusWeeks(1)
                    )
                )
            }
        updateUiState(EventDatesUpdate(datesContainsEvent))
    }

    /**
     * Works out which dates GetEvents still has to load and widens dateRange to match.
     * EMPTY_DATE_RANGE as the result means targetDate is already covered and nothing needs
     * querying. It runs inside the write lock, so no other range change lands between its reads
     * and its writes.
     */
    private fun getQueryRangeAndUpdateCurrentDateRange(targetDate: LocalDate): Range<LocalDate> {
        rangeLock.write {
            // handle first launch and refresh event list
            if (dateRange == EMPTY_DATE_RANGE) {
                // The whole fresh range around targetDate is both stored and returned, so all of
                // it gets queried.
                val newRange = CalendarEventHelper.getNewQueryRange(targetDate)
                updateDateRange(Range(newRange.first, newRange.second))
                return dateRange
            }

            if (dateRange.contains(targetDate)) {
                // |-----|-----|-----|-----|-----|-----|-----|
                // |  *  |  *  | *** | *** | *** |  *  |  *  |
                //                  q   q   q
                // target date is close to the range end, extend the range by one month
                // and query only the added part
                if (targetDate.plusMonths(1).isAfter(dateRange.upper)) {
                    // Example: the range ends on the last day of month M and targetDate is ten
                    // days earlier, so targetDate plus one month passes the end. upper moves to
                    // the last day of M+1, and the query runs from the old upper day to that new
                    // end, including the old upper day once more. The upper side is checked first,
                    // so when both ends are within a month only the upper side grows on this call.
                    val oldRangeUpper = dateRange.upper
                    val newRangeUpper = oldRangeUpper.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth())
                    val newDateRange = Range(dateRange.lower, newRangeUpper)

                    updateDateRange(newDateRange)

                    return Range(oldRangeUpper, dateRange.upper)
                }

                // |-----|-----|-----|-----|-----|-----|-----|
                // |  *  | *** | *** | *** |  *  |  *  |  *  |
                //        q   q   q
                // target date is close to the range start, extend the range by one month
                // and query only the added part
                if (targetDate.minusMonths(1).isBefore(dateRange.lower)) {
                    // Lower moves to the first day of the month before the old lower, and the
                    // query ends on the old lower day.
                    val oldRangeLower = dateRange.lower
                    val newRangeLower = oldRangeLower.minusMonths(1).with(TemporalAdjusters.firstDayOfMonth())
                    val newDateRange = Range(newRangeLower, dateRange.upper)

                    updateDateRange(newDateRange)

                    // At this point dateRange.lower is already the new lower.
                    return Range(dateRange.lower, oldRangeLower)
                }
            } else {
                // |-----|-----|-----|-----|-----|-----|-----|
                //                        *         *
                //                        q         q
                // target date is outside the current range, start a new range around it

                val newRange = CalendarEventHelper.getNewQueryRange(targetDate)
                // The old range is discarded, not merged, so it may no longer contain the earlier
                // snapshot.
                updateDateRange(Range(newRange.first, newRange.second))
                return dateRange
            }
            // Reached only when targetDate lies at least a month away from both ends.
            return EMPTY_DATE_RANGE
        }
    }

    /**
     * A ReentrantReadWriteLock cannot upgrade a read lock to a write lock. A thread holding only
     * read locks therefore releases them, writes, and takes them back while still holding the
     * write lock, which is an allowed downgrade. A thread that already holds the write lock simply
     * re-enters it and keeps its read holds.
     */
    private fun updateDateRange(newRange: Range<LocalDate>) {
        rangeLock.run {
            // release the read locks held by this thread before taking the write lock, then restore them
            val readLockCount = if (writeHoldCount == 0) readHoldCount else 0

            repeat(readLockCount) { readLock().unlock() }

            writeLock().run {
                lock()
                try {
                    dateRange = newRange
                } finally {
                    // The read locks are retaken before unlock, so the caller's read sections
                    // resume with no gap in which another writer could run.
                    repeat(readLockCount) { readLock().lock() }
                    unlock()
                }
            }
        }
    }

    /**
     * Can only lower the lower bound; a date on or after the current lower leaves the range
     * unchanged. The check and the write happen under one write-lock hold.
     */
    private fun updateDateRangeLowerIfNecessary(lower: LocalDate) {
        rangeLock.write {
            if (lower < dateRange.lower) {
                val newDateRange = Range(lower, dateRange.upper)
                updateDateRange(newDateRange)
            }
        }
    }

    /**
     * Can only raise the upper bound; a date on or before the current upper leaves the range
     * unchanged.
     */
    private fun updateDateRangeUpperIfNecessary(upper: LocalDate) {
        rangeLock.write {
            if (upper > dateRange.upper) {
                val newDateRange = Range(dateRange.lower, upper)
                updateDateRange(newDateRange)
            }
        }
    }

    /**
     * Uses the dates of startDateTime and endDateTime as stored, with no zone conversion. An empty
     * list leaves the range untouched.
     */
    private fun updateDateRangeIfNecessary(eventsFromDb: List<CalendarEventViewState>) {
        if (eventsFromDb.isEmpty()) return

        // expand currentDateRange when needed
        val minEventDate = eventsFromDb.minOf { it.calendarEventTimeInfo.startDateTime.toLocalDate() }
        val maxEventDate = eventsFromDb.maxOf { it.calendarEventTimeInfo.endDateTime.toLocalDate() }

        updateDateRangeIfNecessary(minEventDate, maxEventDate)
    }

    /**
     * Each side takes the write lock separately, so another thread can briefly see the lower bound
     * widened before the upper.
     */
    private fun updateDateRangeIfNecessary(newStartDate: LocalDate, newEndDate: LocalDate) {
        updateDateRangeLowerIfNecessary(newStartDate)
        updateDateRangeUpperIfNecessary(newEndDate)
    }

    /**
     * A repeating event gets every ApplyPolicy entry, except that the first occurrence of a series
     * loses FOLLOWING.
     */
    private fun getApplyPolicyList(event: CalendarEvent): List<CalendarEventIntent.ApplyPolicy> {
        if (!event.isRepeatEvent) return emptyList()
        return CalendarEventIntent.ApplyPolicy.entries.toMutableList().also {
            if (event.isFirstOfRepeatEvent) {
                it.remove(CalendarEventIntent.ApplyPolicy.FOLLOWING)
            }
        }
    }

    /**
     * The server's invite-mail capability is read once, and the same value goes to the callback
     * and to the check below. needToRefreshAfterSubmitSync is cleared for the delete.
     */
    private fun generateDeleteCalendarSyncAndSubmit(
        calendarEvent: CalendarEvent,
        applyPolicy: CalendarEventIntent.ApplyPolicy?
    ) {
        val isMailPlusSupportSendInviteMail =
            MailPlusServerInfoManager.isSupportServerInviteEmail
        updateUiState { DeleteCalendarSyncStartUpdate(it).copy(needToRefreshAfterSubmitSync = false) }
        val callback = DeleteCalendarSyncCallback(isMailPlusSupportSendInviteMail, this, calendarEvent)
        val immediateCalendarSync =
            ImmediateCalendarSync.generateForDelete(
                applyPolicy,
                calendarEvent,
                callback
            )

        // In the confirm branch the sync only travels inside the UI event and is not submitted
        // here.
        if (immediateCalendarSync.isNeedToSendMail && isMailPlusSupportSendInviteMail) {
            // server can send the invite mail, ask the user to confirm first
            val uiEvent =
                CalendarEventsUiStateEvent.ConfirmServerSendMailOnDelete(immediateCalendarSync)
            updateUiState(DeleteCalendarSyncEventUpdate(uiEvent))
        } else {
            calendarSyncManager?.submit(immediateCalendarSync)
        }
    }

    /**
     * Moves the invite-mail check onto Dispatchers.IO by calling the overload that takes
     * immediateCalendarSync first.
     */
    internal fun checkSendInviteMail(
        calendarEvent: CalendarEvent,
        evtIcal: String,
        immediateCalendarSync: ImmediateCalendarSync,
        isDbUpdated: Boolean
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            checkSendInviteMail(
                immediateCalendarSync,
                calendarEvent,
                evtIcal,
                isDbUpdated
            )
        }
    }

    /**
     * These are two separate updates, so collectors can observe the removal event before
     * processingEvents is cleared.
     */
    internal fun notifyEventRemovedAndDisableProcessing(
        calendarEvent: CalendarEvent,
        isDbUpdated: Boolean
    ) {
        updateUiState(EventRemovedUpdate(CalendarEventsUiStateEvent.OnEventRemoved(calendarEvent, isDbUpdated)))
        updateUiState {
            EventRemovedProcessingDisabled(it).copy(
                processingEvents = null
            )
        }
    }

    /**
     * Flips visibility on a copy and submits it as an update with ApplyPolicy.ALL. On success the
     * callback emits the change together with a hidden or unhidden snackbar and ends processing.
     * On failure it shows the interpreted exception under the system error title.
     */
    private fun generateToggleEventVisibilitySyncAndSubmit(
        originalEvent: CalendarEvent,
        entry: FireBaseEvent.HideCalendarEventEntry
    ) {
        val targetVisibility = !originalEvent.isVisible
        val newEvent = originalEvent.copy(isVisible = targetVisibility)

        // The parameter named immediateCalendarSync is the CalendarSyncResult; the submitted sync
        // itself is ignored.
        val callback = { immediateCalendarSync: CalendarSyncResult, _: ImmediateCalendarSync ->
            if (immediateCalendarSync.isSuccess) {
                val uiEvents = mutableListOf<CalendarEventsUiStateEvent>()
                uiEvents.add(
                    CalendarEventsUiStateEvent.OnEventChanged(
                        newEvent,
                        immediateCalendarSync.isDbUpdated()
                    )
                )
                if (newEvent.isVisible) {
                    uiEvents.add(CalendarEventsUiStateEvent.ShowEventUnhiddenSnackBar(newEvent))
                } else {
                    uiEvents.add(CalendarEventsUiStateEvent.ShowEventHiddenSnackBar(newEvent))
                }
                updateUiState {
                    ToggleEventVisibilityUpdate(uiEvents)(it).copy(
                        isProcessing = false
                    )
                }
            } else {
                updateErrorMessage(
                    title = R.string.error_system,
                    message = getErrorMessage(immediateCalendarSync.exception)
                )
            }
        }

        val immediateCalendarSync =
            ImmediateCalendarSync.generateForUpdate(
                applyPolicy = CalendarEventIntent.ApplyPolicy.ALL,
                newEvent = newEvent,
                originalEvent = originalEvent,
                callback = callback
            )

        calendarSyncManager?.submit(immediateCalendarSync)

        // Logs the visibility from before the toggle, at submit time, whether or not the sync
        // succeeds or is submitted at all.
        FirebaseEventUtil.logHideCalendarEvent(entry, originalEvent.isVisible)
    }

    private fun getErrorMessage(exception: Exception?): String {
        return CalendarExceptionInterpreter(context)
            .interpreteException(
                exception
            )
    }

    internal fun updateErrorMessage(
        title: Int?,
        message: String
    ) {
        updateUiState(ErrorMessageUpdate(CalendarEventsUiStateEvent.ShowErrorMessage(title, message)))
    }

    /**
     * MutableStateFlow.update runs the function again if another thread changed the value in
     * between. Update functions can therefore run more than once and must not have side effects.
     */
    internal fun updateUiState(update: (CalendarEventsUiState) -> CalendarEventsUiState) {
        _uiState.update { update(it) }
    }

    /**
     * Undoes the registrations from init before the ViewModel is cleared.
     */
    override fun onCleared() {
        calendarSyncManager?.calendarIdChangedLiveData
            ?.removeObserver(eventIdChangeObserver)
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onCleared()
    }

    companion object {
        val MIN_DATE: LocalDate = LocalDate.of(1970, 1, 1)

        /**
         * Sentinel meaning no range is loaded: the single day before MIN_DATE, compared by value
         * with ==.
         */
        private val EMPTY_DATE_RANGE: Range<LocalDate> = Range(MIN_DATE.minusDays(1), MIN_DATE.minusDays(1))
        /**
         * One thread is shared by every instance of every subclass, so all GetEvents handling in
         * the process runs in order.
         */
        private val GET_EVENT_DISPATCHER: ExecutorCoroutineDispatcher =
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        /**
         * Lists every day from the event's start date to its end date, clamped to
         * rangeStart..rangeEnd inclusive. An event entirely outside the range gives an empty set.
         * Example: an event from the 28th to the 2nd of the next month, with rangeEnd on the 30th,
         * yields the 28th, 29th and 30th.
         */
        fun CalendarEventTimeInfo.getDatesContainsEventInRange(
            rangeStart: LocalDate,
            rangeEnd: LocalDate
        ): Set<LocalDate> {
            val startDate = startDateTimeWithCurrentZone.toLocalDate()
            val endDate = getEndForSplitCrossDay().toLocalDate()

            // not include in rangeStart~rangeEnd range
            // do nothing
            if (startDate.isAfter(rangeEnd) || endDate.isBefore(rangeStart)) return emptySet()

            val tempStartDate = if (startDate.isAfter(rangeStart)) startDate else rangeStart
            val tempEndDate = if (endDate.isBefore(rangeEnd)) endDate else rangeEnd

            val output = mutableSetOf<LocalDate>()
            var currentDate = tempStartDate
            while (currentDate <= tempEndDate) {
                output.add(currentDate)
                currentDate = currentDate.plusDays(1)
            }
            return output
        }
    }
}
