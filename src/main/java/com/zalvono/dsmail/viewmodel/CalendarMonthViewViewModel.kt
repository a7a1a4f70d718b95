/*
 * Lays calendar events out on a month grid and publishes the result, together with the week-start
 * and week-number preferences, through a StateFlow. An UpdateSchemeDates intent triggers a
 * background pass that keeps only events with days inside a window around the focus date and sorts
 * them. Each event is then cut into one segment per week row, and every segment receives a row
 * index that is reserved on each day it covers. The layout reads the week start from the current
 * UI state, so a preference change only affects later passes. The preference listener is
 * registered in init and removed in onCleared.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.zalvono.dsmail.ext.daysUntilEndOfWeek
import com.zalvono.dsmail.model.calendar.data.EventDisplayInfo
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.util.MinAvailableNumberTracker
import com.zalvono.dsmail.widget.calendar.MailPlusFullMonthView.EventType
import com.zalvono.dsmail.widget.calendar.MailPlusFullMonthView.MonthViewDisplayInfo
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.Period
import kotlin.comparisons.compareBy
import kotlin.comparisons.thenBy
import kotlin.comparisons.thenByDescending
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class CalendarMonthViewViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The state starts with no event layout, and its week settings are read from preferences when
     * the view model is built.
     */
    private val _uiState = MutableStateFlow(
        MonthViewUiState(
            singleDayDisplayInfoMap = emptyMap(),
            firstDateOfWeek = currentWeekStart,
            showWeekNumber = currentShowWeekNumber,
        ),
    )

    val uiState: StateFlow<MonthViewUiState> = _uiState.asStateFlow()

    /**
     * The listener is kept in a field because SharedPreferences holds registered listeners only
     * weakly, so a lambda created at registration could be collected. Keys other than these two
     * are ignored.
     */
    private val preferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "week_start" -> updateWeekStart()
                "show_week_number" -> updateWeekBarVisibility()
            }
        }

    /**
     * These are getters, not stored values, so each access reads the preference again.
     */
    private val context: Context get() = getApplication<Application>()
    private val currentWeekStart get() = PreferenceUtilities.getWeekStart()
    private val currentShowWeekNumber get() = PreferenceUtilities.getShowWeekNumber()
    /**
     * This holds the latest layout pass so that a newer request can cancel it.
     */
    private var schemeDatesJob: Job? = null

    init {
        initPreferenceChangeListener()
    }

    override fun onCleared() {
        unRegisterPreferenceChangeListener()
        super.onCleared()
    }

    /**
     * Only UpdateSchemeDates does anything here; every other intent falls through to Unit.
     */
    fun dispatch(intent: MonthViewIntent) {
        when (intent) {
            is MonthViewIntent.UpdateSchemeDates -> updateSchemeDates(
                intent.calendarViewStates,
                intent.currentDate,
            )

            else -> Unit
        }
    }

    private fun updateWeekStart() = updateUiState {
        it.copy(firstDateOfWeek = currentWeekStart)
    }

    private fun updateWeekBarVisibility() = updateUiState {
        it.copy(showWeekNumber = currentShowWeekNumber)
    }

    private fun updateSchemeDates(
        calendarViewStates: List<CalendarEventViewState>,
        currentDate: LocalDate,
    ) {
        // Cancelling first stops a slower, older pass from publishing its map after a newer one.
        // When the cancelled job returns from withContext, it throws instead of reaching the state
        // update.
        schemeDatesJob?.cancel()
        schemeDatesJob = viewModelScope.launch {
            val singleDayDisplayInfoMap: Map<LocalDate, SingleDayDisplayInfo> =
                withContext(Dispatchers.Default) {
                    createSingleDayDisplayInfoMap(calendarViewStates, currentDate)
                }

            // The state is copied so that the week-start and week-number fields stay as they are.
            updateUiState { it.copy(singleDayDisplayInfoMap = singleDayDisplayInfoMap) }
        }
    }

    private fun initPreferenceChangeListener() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPref.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    private fun unRegisterPreferenceChangeListener() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPref.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    /**
     * The result maps each date to the row numbers in use on it and to the segments that start on
     * it.
     */
    internal fun createSingleDayDisplayInfoMap(
        calendarEventUiModels: List<CalendarEventViewState>,
        focusDate: LocalDate,
    ): Map<LocalDate, SingleDayDisplayInfo> {
        // For a focus date in month M, the window runs from the first of M-1 minus 14 days to the
        // last day of M+1 plus 14 days. This covers the neighbouring months plus the partial weeks
        // drawn at the grid edges.
        val start = focusDate.minusMonths(1).withDayOfMonth(1).minusWeeks(2)
        val end = focusDate.plusMonths(2).withDayOfMonth(1).minusDays(1).plusWeeks(2)
        val firstDateOfWeek = _uiState.value.firstDateOfWeek
        val singleDayDisplayInfoMap = HashMap<LocalDate, MutableList<MonthViewDisplayInfo>>()

        // Each date gets one tracker that records which row numbers are already taken on that day.
        val dateIndexRecord = linkedMapOf<LocalDate, MinAvailableNumberTracker>()
        // The order matters because rows are handed out greedily. Events sorted earlier claim
        // lower rows, so on a shared start day the longest spans take the top rows.
        val pairsComparator =
            compareBy<Pair<CalendarEventViewState, Set<LocalDate>>> {
                it.first.calendarEventTimeInfo.startDateTimeWithCurrentZone.toLocalDate()
            }.thenByDescending { it.second.size }
                .thenByDescending { it.first.calendarEventTimeInfo.isAllDay }
                .thenBy { it.first.calendarEventTimeInfo.startDateTime }
                .thenBy { it.first.id }
        // Later steps treat the first and last elements of each date set as the earliest and
        // latest covered day.
        calendarEventUiModels.mapNotNull {
            val datesContain = with(BaseEventsViewModel) {
                it.calendarEventTimeInfo.getDatesContainsEventInRange(start, end)
            }
            // Filter out items with no overlapping dates
            if (datesContain.isEmpty()) null else it to datesContain
        }
            .sortedWith(pairsComparator) // Sort by start day.asc, dates.size.desc, allday first, start time.asc, id.asc
            .forEach { (calendarUiModel, dates) ->
                updateMonthDisplayInfoMapAndIndexRecord(
                    calendarUiModel,
                    dates,
                    firstDateOfWeek,
                    singleDayDisplayInfoMap,
                    dateIndexRecord,
                )
            }

        return getSingleDayDisplayInfoMap(singleDayDisplayInfoMap, dateIndexRecord)
    }

    /**
     * weekEnd is the day before weekStart; for example, MONDAY gives SUNDAY. A start cutoff means
     * the first visible day opens a row while the event began earlier. An end cutoff means the
     * last visible day closes a row while the event ends later.
     */
    private fun updateMonthDisplayInfoMapAndIndexRecord(
        calendarViewState: CalendarEventViewState,
        dates: Set<LocalDate>,
        weekStart: DayOfWeek,
        monthDisplayInfoMap: MutableMap<LocalDate, MutableList<MonthViewDisplayInfo>>,
        dateIndexRecord: MutableMap<LocalDate, MinAvailableNumberTracker>,
    ) {
        val weekEnd = weekStart.minus(1)
        val size = dates.size
        val first = dates.first()
        val last = dates.last()
        val eventTimeInfo = calendarViewState.calendarEventTimeInfo
        val dateTimeStart = eventTimeInfo.startDateTimeWithCurrentZone.toLocalDate()
        val dateTimeEnd = eventTimeInfo.getEndForSplitCrossDay().toLocalDate()
        val isStartCutoff = first.dayOfWeek == weekStart && dateTimeStart < first
        val isEndCutoff = last.dayOfWeek == weekEnd && dateTimeEnd > last
        val daysUntilEndOfWeek = first.daysUntilEndOfWeek(weekStart)
        // The event fits in a single row. Because the start cutoff is checked first, an event cut
        // on both sides is drawn as Tail.
        if (daysUntilEndOfWeek >= size) {
            val eventType = when {
                isStartCutoff -> EventType.Tail
                isEndCutoff -> EventType.Head
                else -> EventType.Full
            }
            val eventIndex = useAndGetEventIndex(first, size, dateIndexRecord)
            val monthViewDisplayInfo = MonthViewDisplayInfo(
                type = eventType,
                eventDisplayInfo = EventDisplayInfo(calendarViewState),
                eventIndex = eventIndex,
                displayId = calendarViewState.displayId,
                dateSizeForDraw = size,
            )
            // A segment is stored only under the date where it begins; the days it spans are known
            // through dateSizeForDraw and the reserved row numbers.
            monthDisplayInfoMap.getSafelyList(first) += monthViewDisplayInfo
        } else {
            // Each step returns the date where the next one begins: the head covers the rest of
            // the first row, the body covers whole middle rows, and the tail covers the last row.
            addHead(
                first,
                isStartCutoff,
                daysUntilEndOfWeek,
                dateIndexRecord,
                monthDisplayInfoMap,
                calendarViewState,
            )
                .let {
                    addBody(
                        it,
                        last,
                        dateIndexRecord,
                        monthDisplayInfoMap,
                        calendarViewState,
                    )
                }
                .let {
                    addTail(
                        it,
                        last,
                        isEndCutoff,
                        dateIndexRecord,
                        monthDisplayInfoMap,
                        calendarViewState,
                    )
                }
        }
    }

    /**
     * The head segment spans daysInFirstWeek days from firstDate. It is drawn as Body when the
     * event continues from before the window.
     */
    private fun addHead(
        firstDate: LocalDate,
        isStartCutoff: Boolean,
        daysInFirstWeek: Int,
        dateIndexRecord: MutableMap<LocalDate, MinAvailableNumberTracker>,
        monthDisplayInfoMap: MutableMap<LocalDate, MutableList<MonthViewDisplayInfo>>,
        calendarViewState: CalendarEventViewState,
    ): LocalDate {
        val eventIndex = useAndGetEventIndex(firstDate, daysInFirstWeek, dateIndexRecord)

        // Add the head
        val headEventType = if (isStartCutoff) EventType.Body else EventType.Head
        val headMonthViewDisplayInfo = MonthViewDisplayInfo(
            type = headEventType,
            eventDisplayInfo = EventDisplayInfo(calendarViewState),
            eventIndex = eventIndex,
            displayId = calendarViewState.displayId,
            dateSizeForDraw = daysInFirstWeek,
        )
        monthDisplayInfoMap.getSafelyList(firstDate) += headMonthViewDisplayInfo

        // Calculate the start date for the body
        val startDateOfBody = firstDate.plusDays(daysInFirstWeek.toLong())
        return startDateOfBody
    }

    /**
     * Each pass places one 7-day Body segment. The loop runs only while that week ends strictly
     * before last, so the final row always goes to addTail, even when it is a full week.
     */
    private fun addBody(
        dateForAddBody: LocalDate,
        last: LocalDate,
        dateIndexRecord: MutableMap<LocalDate, MinAvailableNumberTracker>,
        monthDisplayInfoMap: MutableMap<LocalDate, MutableList<MonthViewDisplayInfo>>,
        calendarViewState: CalendarEventViewState,
    ): LocalDate {
        var index = dateForAddBody
        // Example: if index + 6 equals last, the condition fails and addTail gets all 7 days.
        while (index.plusDays(WEEK_SIZE - 1L) < last) {
            val eventIndex = useAndGetEventIndex(index, WEEK_SIZE, dateIndexRecord)
            val bodyMonthViewDisplayInfo = MonthViewDisplayInfo(
                type = EventType.Body,
                eventDisplayInfo = EventDisplayInfo(calendarViewState),
                eventIndex = eventIndex,
                displayId = calendarViewState.displayId,
                dateSizeForDraw = WEEK_SIZE,
            )
            monthDisplayInfoMap.getSafelyList(index) += bodyMonthViewDisplayInfo
            index = index.plusDays(WEEK_SIZE.toLong()) // Increment the start date by one week
        }
        return index
    }

    private fun addTail(
        dateForAddTail: LocalDate,
        last: LocalDate,
        isEndCutoff: Boolean,
        dateIndexRecord: MutableMap<LocalDate, MinAvailableNumberTracker>,
        monthDisplayInfoMap: MutableMap<LocalDate, MutableList<MonthViewDisplayInfo>>,
        calendarViewState: CalendarEventViewState,
    ) {
        // Both dates lie in one week row, so the months part of the Period is zero. For dates
        // three days apart, daysInLastWeek is 4.
        val daysInLastWeek = Period.between(dateForAddTail, last).days + 1
        val eventIndex = useAndGetEventIndex(dateForAddTail, daysInLastWeek, dateIndexRecord)

        // Add the tail
        val tailEventType = if (isEndCutoff) EventType.Body else EventType.Tail
        val tailMonthViewDisplayInfo = MonthViewDisplayInfo(
            type = tailEventType,
            eventDisplayInfo = EventDisplayInfo(calendarViewState),
            eventIndex = eventIndex,
            displayId = calendarViewState.displayId,
            dateSizeForDraw = daysInLastWeek,
        )
        monthDisplayInfoMap.getSafelyList(dateForAddTail) += tailMonthViewDisplayInfo
    }

    /**
     * The keys are every date that has a segment or a reserved row. A day covered only by a
     * segment starting earlier therefore appears with its used rows and an empty segment list.
     */
    private fun getSingleDayDisplayInfoMap(
        singleDayDisplayInfoMap: Map<LocalDate, List<MonthViewDisplayInfo>>,
        dateIndexRecord: MutableMap<LocalDate, MinAvailableNumberTracker>,
    ): Map<LocalDate, SingleDayDisplayInfo> {
        val sortedMonthDisplayInfoMap = mutableMapOf<LocalDate, List<MonthViewDisplayInfo>>()
        singleDayDisplayInfoMap.forEach {
            sortedMonthDisplayInfoMap[it.key] = it.value
        }

        return (sortedMonthDisplayInfoMap.keys + dateIndexRecord.keys)
            .associateWith {
                SingleDayDisplayInfo(
                    dateIndexRecord[it]?.getUsedNumbersCopy().orEmpty(),
                    sortedMonthDisplayInfoMap[it].orEmpty(),
                )
            }
    }

    /**
     * This function updates the event index record in the dateIndexRecord map.
     * It returns a suitable event index and updates the map accordingly.
     *
     * @param date The date for which the event index is being updated.
     * @param eventLength The length of the event.
     * @param dateIndexRecord The index record per date.
     * @return The suitable event index.
     */
    private fun useAndGetEventIndex(
        date: LocalDate,
        eventLength: Int,
        dateIndexRecord: MutableMap<LocalDate, MinAvailableNumberTracker>,
    ): Int {
        // Only the tracker of the segment's first day picks the number. That number is then marked
        // as used on every day of the segment, so later events starting on those days skip it.
        // Example: if rows 0 and 1 are taken on the first day, the segment gets 2, and 2 is marked
        // on all its days.
        val tracker =
            dateIndexRecord.getSafely(date)
        val suitableIndex = tracker.requestMinAvailableNumber()

        repeat(eventLength) {
            val currDate = date.plusDays(it.toLong())
            dateIndexRecord.getSafely(currDate).useNumber(suitableIndex)
        }

        return suitableIndex
    }

    /**
     * MutableStateFlow.update retries on concurrent writes, so the lambda may run more than once
     * and must not have side effects.
     */
    private fun updateUiState(update: (MonthViewUiState) -> MonthViewUiState) {
        _uiState.update {
            update(it)
        }
    }

    /**
     * The first access for a date stores an empty tracker, so lookups never return null.
     */
    private fun MutableMap<LocalDate, MinAvailableNumberTracker>.getSafely(date: LocalDate) =
        this.getOrPut(date) {
            MinAvailableNumberTracker()
        }

    /**
     * The first access for a date stores an empty list that segments can be appended to.
     */
    private fun MutableMap<LocalDate, MutableList<MonthViewDisplayInfo>>.getSafelyList(date: LocalDate) =
        this.getOrPut(date) {
            mutableListOf()
        }

    companion object {
        /**
         * This is the number of days in one grid row, used for body segments and the body loop
         * bound.
         */
        private const val WEEK_SIZE = 7
    }
}
