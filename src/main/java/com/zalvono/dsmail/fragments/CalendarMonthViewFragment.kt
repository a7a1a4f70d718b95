/*
 * Shows a month grid of calendar events and keeps it in step with a view model it shares with its
 * parent fragment. A second, fragment-owned view model turns the shared event list into per-day
 * display info. Click and month-swipe listeners are attached first, and then seven collectors run
 * only while the view is at least STARTED. The collectors push the shared state into the calendar
 * widget. Taps and month swipes go back to the shared view model as intents or a new display date.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.haibin.calendarview.Calendar
import com.zalvono.dsmail.databinding.FragmentCalendarMonthViewBinding
import com.zalvono.dsmail.ext.setDate
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.setupWeekStart
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode
import com.zalvono.dsmail.viewmodel.CalendarEventEditViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventsIntent
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent
import com.zalvono.dsmail.viewmodel.CalendarEventsViewModel
import com.zalvono.dsmail.viewmodel.CalendarMonthViewViewModel
import com.zalvono.dsmail.viewmodel.MonthViewIntent
import com.zalvono.dsmail.viewmodel.SingleDayDisplayInfo
import com.zalvono.dsmail.widget.calendar.MailPlusCalendarView
import com.zalvono.dsmail.widget.calendar.MailPlusFullMonthView
import com.zalvono.dsmail.widget.calendar.MailPlusFullMonthView.ClickTarget.Type
import java.time.LocalDate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class CalendarMonthViewFragment : BaseCalendarFragment() {

    /**
     * Scoped to the parent fragment through requireParentFragment, so this fragment must be hosted
     * as a child fragment. The current date and event list are then shared with whatever else that
     * parent hosts.
     */
    private val viewModel: CalendarEventsViewModel by viewModels(
        ownerProducer = { requireParentFragment() },
    )

    private val monthViewViewModel: CalendarMonthViewViewModel by viewModels()

    private var _viewBinding: FragmentCalendarMonthViewBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; checkNotNull throws IllegalStateException
     * if it is read outside that window, for example from a late callback.
     */
    private val viewBinding: FragmentCalendarMonthViewBinding
        get() = checkNotNull(_viewBinding)
    private val calendarView: MailPlusCalendarView
        get() = viewBinding.fullMonthView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _viewBinding = FragmentCalendarMonthViewBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        // Must run before the binding is cleared, because calendarView is read through
        // viewBinding.
        calendarView.destroy()
        _viewBinding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupMonthChangeListener()
        setCalendarClickListener()

        // Each collect suspends for as long as its flow is active, so the collectors are launched
        // as separate child coroutines; called in sequence, the first would block the rest.
        val collectors = listOf(
            ::collectUiStateEvents,
            ::collectLoading,
            ::collectEventList,
            ::collectFirstDateOfWeek,
            ::collectShowWeekNumber,
            ::collectCurrentDate,
            ::collectSchemeDates,
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // Repeats on the fragment's own lifecycle
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectors.forEach { collector ->
                    launch { collector() }
                }
            }
        }
    }

    /**
     * Handles only the head of the event list per emission and then reports its id back. Any
     * further event is handled only when the list emits a different value, and
     * distinctUntilChanged stops an unchanged list from being handled again.
     */
    internal suspend fun collectUiStateEvents() {
        viewModel.uiState
            .map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect { calendarEvents ->
                calendarEvents.firstOrNull()?.let { event ->
                    consumeEvent(event)
                    viewModel.eventConsumed(event.id)
                }
            }
    }

    private fun consumeEvent(uiStateEvent: CalendarEventsUiStateEvent) {
        when (uiStateEvent) {
            is CalendarEventsUiStateEvent.DayViewFragmentNavigation -> {
                // Switches the mode first and then passes the tapped date on, so the day view
                // opens on that day.
                calendarNavigation?.setDisplayMode(CalendarDisplayMode.DAY_VIEW)
                viewModel.setDisplayDate(uiStateEvent.localDate)
            }

            is CalendarEventsUiStateEvent.EventDetailFragmentNavigation -> {
                calendarNavigation?.showEventDetailFragment(uiStateEvent.argument)
            }

            is CalendarEventsUiStateEvent.EventEditFragmentNavigation -> {
                calendarNavigation?.showEventEditFragment(uiStateEvent.argument)
            }

            else -> {}
        }
    }

    private fun setupMonthChangeListener() {
        // The widget reports 1-based months, matching month.value. With the current date
        // 2024-03-15, a report of (2024, 3) changes nothing, while (2024, 4) sets 2024-04-01. This
        // guard also keeps the programmatic scroll in collectCurrentDate from writing a date back.
        calendarView.setOnMonthChangeListener { year, month ->
            val currentDate = viewModel.getCurrentDate()
            if (currentDate.year != year || currentDate.month.value != month) {
                val displayDate = LocalDate.of(year, month, 1)
                viewModel.setDisplayDate(displayDate)
            }
        }
    }

    private fun setCalendarClickListener() {
        calendarView.setCustomClickListener { target ->
            when (target) {
                is MailPlusFullMonthView.ClickTarget.Day -> {
                    handleDayClick(target.date, target.type)
                }

                is MailPlusFullMonthView.ClickTarget.Event -> {
                    handleEventClick(target.displayId, target.type)
                }
            }
        }
    }

    private fun handleDayClick(date: LocalDate, type: Type) {
        when (type) {
            is Type.Long -> {
                // A long press on a day starts creating an event at a start time derived from that
                // day.
                val startDateTime = CalendarEventEditViewModel.getEventCreateStartDateTime(date)
                viewModel.dispatch(CalendarEventsIntent.CreateEvent(dateTime = startDateTime))
            }

            is Type.Normal -> {
                viewModel.dispatch(CalendarEventsIntent.NavigateToDayView(date = date))
            }
        }
    }

    private fun handleEventClick(displayId: String, type: Type) {
        when (type) {
            is Type.Normal -> {
                // Looks the event up by displayId in the latest state snapshot. If the list has
                // changed since drawing and the id is gone, the click is dropped silently.
                viewModel.uiState.value.calendarViewStates
                    .find { it.displayId == displayId }
                    ?.let { viewModel.dispatch(CalendarEventsIntent.ViewEventDetail(it)) }
            }

            // Long clicks on an event do nothing
            is Type.Long -> {}
        }
    }

    internal suspend fun collectLoading() {
        viewModel.uiState
            .map { it.isProcessing }
            .distinctUntilChanged()
            .collect { isLoading ->
                viewBinding.progressBar.setVisibleOrGone(isLoading)
            }
    }

    internal suspend fun collectEventList() {
        viewModel.uiState
            .map { it.calendarViewStates }
            .distinctUntilChanged()
            .collect { calendarViewStates ->
                val displayDate = viewModel.getCurrentDate()
                // Pairs the new list with the current date so the month view model can rebuild the
                // per-day info for the shown month.
                monthViewViewModel.dispatch(
                    MonthViewIntent.UpdateSchemeDates(calendarViewStates, displayDate),
                )
            }
    }

    internal suspend fun collectFirstDateOfWeek() {
        monthViewViewModel.uiState
            .map { it.firstDateOfWeek }
            .distinctUntilChanged()
            .collect { firstDayOfWeek ->
                calendarView.setupWeekStart(firstDayOfWeek)
                // Re-calculate the item height after the week start changes.
                calendarView.updateCurrentMonthItemHeight()
            }
    }

    internal suspend fun collectShowWeekNumber() {
        monthViewViewModel.uiState
            .map { it.showWeekNumber }
            .distinctUntilChanged()
            .collect { showWeekNumber ->
                calendarView.showWeekNumberView(showWeekNumber)
            }
    }

    /**
     * Reacts only to a change of the year or month. Moving to another day of the same month neither
     * scrolls nor refetches.
     */
    internal suspend fun collectCurrentDate() {
        viewModel.uiState
            .map { it.currentDate.year to it.currentDate.month }
            .distinctUntilChanged()
            .collect {
                val calendarViewStates = viewModel.uiState.value.calendarViewStates
                val currentDate = viewModel.getCurrentDate()
                with(currentDate) {
                    // Scrolls without animation. The month listener then sees a year and month
                    // equal to the current date and writes nothing back.
                    calendarView.scrollToCalendar(year, monthValue, dayOfMonth, false, false)
                }
                // Redraws at once with the list already held. The events fetched next arrive
                // through collectEventList, which recomputes the per-day info.
                monthViewViewModel.dispatch(MonthViewIntent.UpdateSchemeDates(calendarViewStates, currentDate))
                viewModel.dispatch(CalendarEventsIntent.GetEvents(currentDate))
            }
    }

    internal suspend fun collectSchemeDates() {
        monthViewViewModel.uiState
            .map { it.singleDayDisplayInfoMap }
            .distinctUntilChanged()
            .collect { schemeDatesMap ->
                val calendars = schemeDatesMap.map { (date, info) ->
                    toSchemeCalendar(info, date)
                }
                // Keyed by each Calendar's toString(), the string form the widget's scheme map
                // uses to match days.
                calendarView.setSchemeDate(calendars.associateBy { it.toString() })
            }
    }

    /**
     * Builds one scheme per month-view display entry and then appends one more that carries the
     * event index record. The indicator scheme is therefore always last, and a day with no entries
     * still gets exactly one scheme.
     */
    private fun toSchemeCalendar(displayInfo: SingleDayDisplayInfo, date: LocalDate): Calendar {
        return Calendar().apply {
            setDate(date)
            val normalDays = displayInfo.monthViewDisplayInfoList.map {
                Calendar.Scheme().apply { obj = it }
            }
            val eventIndicatorDay = Calendar.Scheme().apply {
                obj = displayInfo.eventIndexRecord
            }
            schemes = normalDays + eventIndicatorDay
        }
    }
}
