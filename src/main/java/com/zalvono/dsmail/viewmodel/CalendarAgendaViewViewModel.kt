/*
 * Builds the row list for an agenda calendar view and publishes it through a StateFlow. Incoming
 * event view states are split into one row per calendar day. A placeholder row may be added for a
 * chosen date, and rows are sorted by start time and then display id. Month rows, and week rows
 * when enabled, are placed before the first event of each period. A shared-preferences listener
 * rebuilds the rows when "show_week_number" changes. Instances come from the Fragment extension
 * below, which hands the placeholder flag through CreationExtras to a private factory.
 */
package com.zalvono.dsmail.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.preference.PreferenceManager
import com.zalvono.dsmail.model.calendar.data.CalendarDateTimeIdentify
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import razerdp.basepopup.BasePopupSDK

/**
 * Holds the agenda rows; isNeedDummy decides whether a placeholder row may ever be added for the
 * chosen date.
 */
class CalendarAgendaViewViewModel(
    private val isNeedDummy: Boolean,
) : ViewModel() {

    private enum class Period {
        DAY, WEEK, MONTH
    }

    private val _uiState = MutableStateFlow(AgendaViewUiState())
    val uiState: StateFlow<AgendaViewUiState> = _uiState.asStateFlow()

    /**
     * Kept in a field so the same instance can be unregistered in onCleared.
     */
    private val preferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "show_week_number") {
                // Rebuilds with the current placeholder date, so only the week-bar rows change in
                // effect.
                updateDummyEventDateAndViewStates(uiState.value.dummyEventDate)
            }
        }

    init {
        // context is a getter with no backing field, so it can be read here although it is
        // declared further down.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    /**
     * Start time orders the rows; displayId breaks ties, so the per-day pieces of events starting
     * at the same moment keep a stable order.
     */
    private val displayComparator = compareBy<AgendaCalendarEventViewState>({ it.startLocalDateTime }, { it.displayId })

    private val context: Context
        get() = BasePopupSDK.getApplication()

    override fun onCleared() {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onCleared()
    }

    /**
     * Updates the date first so that addDummyViewStateIfNecessary reads the new date during the
     * rebuild.
     */
    fun updateDummyEventDateAndViewStates(dummyEventDate: LocalDate) {
        updateUiState { it.copy(dummyEventDate = dummyEventDate) }
        // Keeping only Normal rows drops the old MonthBar, WeekBar and Dummy rows, so the rebuild
        // adds them again instead of duplicating them.
        internalUpdateEventViewStates(uiState.value.agendaCalendarViewStates.filterIsInstance<AgendaCalendarEventViewState.Normal>())
    }

    fun updateEventViewStates(viewStates: List<CalendarEventViewState>) {
        // For example, an event from 22:00 on one day to 01:00 two days later becomes three Normal
        // rows, one for each day it touches.
        internalUpdateEventViewStates(viewStates.processCrossDayEvent())
    }

    private fun internalUpdateEventViewStates(agendaCalendarViewStates: List<AgendaCalendarEventViewState>) {
        val finalViewStates = addDummyViewStateIfNecessary(agendaCalendarViewStates).sortedWith(displayComparator)
        // Check which event is first in current time period.(Day, Week, Month)
        finalViewStates.filterIsInstance<AgendaCalendarEventViewState.EventAttribute>().forEachIndexed { index, state ->
            if (state is AgendaCalendarEventViewState.Normal) {
                // Only Normal rows get the day flag; the week and month flags are set on every
                // EventAttribute row.
                state.isFirstEventOfDay = isFirstEventOfTimePeriod(finalViewStates, index, Period.DAY)
            }
            state.isFirstEventOfWeek = isFirstEventOfTimePeriod(finalViewStates, index, Period.WEEK)
            state.isFirstEventOfMonth = isFirstEventOfTimePeriod(finalViewStates, index, Period.MONTH)
        }
        // Read once for each rebuild; the preference listener triggers a rebuild when this value
        // changes.
        val showWeekNumber = PreferenceUtilities.getShowWeekNumber()
        // Each event expands to at most three rows. For example, the first event of a month that
        // also starts a week gives MonthBar, WeekBar, event, with the WeekBar only when week
        // numbers are shown.
        val finalList = finalViewStates.flatMap {
            val rowStates = mutableListOf<AgendaCalendarEventViewState>()
            if (it is AgendaCalendarEventViewState.EventAttribute && it.isFirstEventOfMonth) {
                rowStates.add(AgendaCalendarEventViewState.MonthBar(it.startLocalDateTime))
            }
            if (showWeekNumber && it is AgendaCalendarEventViewState.EventAttribute && it.isFirstEventOfWeek) {
                rowStates.add(AgendaCalendarEventViewState.WeekBar(it.startLocalDateTime))
            }
            rowStates.add(it)
            rowStates
        }
        updateUiState { it.copy(agendaCalendarViewStates = finalList) }
    }

    private fun isFirstEventOfTimePeriod(
        list: List<AgendaCalendarEventViewState>,
        index: Int,
        period: Period,
    ): Boolean {
        // An index past the end is never a first event, and index 0 always starts a new day, week
        // and month.
        if (index >= list.size) {
            return false
        } else if (index == list.indices.first) {
            return true
        }
        // Relies on the list already being sorted, so the previous element is the nearest earlier
        // event.
        val lastEventTime = list[index - 1].startLocalDateTime
        val curEventTime = list[index].startLocalDateTime
        return when (period) {
            Period.DAY -> !DateTimeUtilities.isSameDay(lastEventTime, curEventTime)
            Period.WEEK -> !DateTimeUtilities.isSameWeek(lastEventTime, curEventTime)
            Period.MONTH -> !DateTimeUtilities.isSameMonth(lastEventTime, curEventTime)
        }
    }

    private fun addDummyViewStateIfNecessary(viewStates: List<AgendaCalendarEventViewState>): List<AgendaCalendarEventViewState> {
        val dummyEventDate = uiState.value.dummyEventDate
        // Copies the list before adding, so the caller's list is left unchanged; the placeholder
        // is added only when the flag is set and no row starts on that date.
        return if (isNeedDummy && shouldAddDummyEvent(viewStates, dummyEventDate)) viewStates.toMutableList().apply {
            add(
                AgendaCalendarEventViewState.Dummy.getDummyEventViewState(dummyEventDate),
            )
        } else {
            viewStates
        }
    }

    private fun updateUiState(update: (AgendaViewUiState) -> AgendaViewUiState) {
        _uiState.update(update)
    }

    companion object {
        private const val CROSS_DAY_DISPLAY_ID_FORMAT = "%s_%s_%s_%s"

        private fun shouldAddDummyEvent(
            viewStates: List<AgendaCalendarEventViewState>,
            dummyEventDate: LocalDate,
        ): Boolean {
            return when {
                // An empty list always needs the placeholder; otherwise one is needed only when no
                // row starts on dummyEventDate.
                viewStates.isEmpty() -> true
                else -> viewStates.all { it.startLocalDateTime.toLocalDate() != dummyEventDate }
            }
        }

        private fun List<CalendarEventViewState>.processCrossDayEvent(): List<AgendaCalendarEventViewState> {
            return this.flatMap { it.processCrossDayEvent() }
        }

        fun CalendarEventViewState.processCrossDayEvent(): List<AgendaCalendarEventViewState> {
            val startDate = calendarEventTimeInfo.startDateTimeWithCurrentZone
            val endDate = calendarEventTimeInfo.getEndForSplitCrossDay()
            // Events that start and end on the same day become one Normal row with no
            // CrossDayEventConfig.
            if (DateTimeUtilities.isSameDay(startDate, endDate)) {
                return listOf(AgendaCalendarEventViewState.Normal(this, null, this))
            }
            val totalDay = getTotalDay(startDate, endDate)
            // All pieces share this identity of the source event, built from its id, recurrence id
            // and original start.
            val sourceEventIdentify =
                CalendarDateTimeIdentify(
                    id = id,
                    recurrenceId = recurrenceId,
                    epochSecondStart = calendarEventTimeInfo.epochSecondStart,
                )
            val viewStates = mutableListOf<AgendaCalendarEventViewState>()
            // currentDay runs from 1 to totalDay inclusive, and config.truncate gives each piece
            // its own time info.
            for (i in 1..totalDay) {
                val config =
                    CrossDayEventConfig(
                        currentDay = i,
                        totalDay = totalDay,
                    )
                val newCalendarEventTimeInfo = config.truncate(calendarEventTimeInfo)
                // Each piece is a copy of the source state whose displayId includes the piece's
                // own start epoch.
                val crossDayEventState =
                    copy(
                        displayId =
                        getDisplayIdForCrossDayEvent(
                            eventId = id,
                            calRecurId = recurrenceId,
                            sourceEpochStart = epochSecondStart,
                            currentStartEpoch = newCalendarEventTimeInfo.epochSecondStart,
                        ),
                        calendarEventTimeInfo = newCalendarEventTimeInfo,
                    )
                val viewState =
                    AgendaCalendarEventViewState.Normal(
                        calendarEventViewState = crossDayEventState,
                        crossDayEventConfig = config,
                        eventDateTimeIdentify = sourceEventIdentify,
                    )
                viewStates.add(viewState)
            }
            return viewStates
        }

        private fun getTotalDay(
            startLocalDateTime: LocalDateTime,
            endLocalDateTime: LocalDateTime,
        ): Int {
            val startLocalDate = startLocalDateTime.toLocalDate()
            val endLocalDate = endLocalDateTime.toLocalDate()
            // Counts calendar dates inclusively: start and end on the same date give 1, and an end
            // two dates later gives 3.
            return ChronoUnit.DAYS.between(startLocalDate, endLocalDate).toInt() + 1
        }

        private fun getDisplayIdForCrossDayEvent(
            eventId: Long,
            calRecurId: String,
            sourceEpochStart: Long,
            currentStartEpoch: Long,
        ): String {
            // Joins the four values with underscores, in the order event id, recurrence id, source
            // start, piece start.
            return String.format(CROSS_DAY_DISPLAY_ID_FORMAT, eventId, calRecurId, sourceEpochStart, currentStartEpoch)
        }

        /**
         * Creates the fragment-scoped ViewModel; the default creation extras are copied and the
         * needDummy flag is added under AgendaNeedDummyKey.
         */
        fun Fragment.calendarAgendaViewViewModel(needDummy: Boolean): Lazy<CalendarAgendaViewViewModel> =
            viewModels(
                extrasProducer = {
                    MutableCreationExtras(this.defaultViewModelCreationExtras).apply {
                        set(AgendaNeedDummyKey, needDummy)
                    }
                },
                factoryProducer = { Factory() },
            )

        private class Factory : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras,
            ): T {
                if (modelClass.isAssignableFrom(CalendarAgendaViewViewModel::class.java)) {
                    // Fails with IllegalStateException when the extras do not carry the flag.
                    val isNeedDummy = extras[AgendaNeedDummyKey] ?: error("NeedDummy must be provided in CreationExtras")
                    @Suppress("UNCHECKED_CAST")
                    return CalendarAgendaViewViewModel(
                        isNeedDummy = isNeedDummy,
                    ) as T
                }
                // Any class that CalendarAgendaViewViewModel cannot be assigned to is rejected.
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }

        /**
         * Private key that the extension and the factory use to pass the placeholder flag.
         */
        private object AgendaNeedDummyKey : CreationExtras.Key<Boolean>
    }
}
