/*
 * Shows the agenda list for calendar events. It reuses the parent fragment's events view model, so
 * its state comes from the parent. Each new list of agenda view states goes to the adapter with
 * the current loading flags. A date-circle tap becomes a day-view navigation intent.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.viewModels
import com.zalvono.dsmail.adapters.CalendarAgendaViewAdapter
import com.zalvono.dsmail.viewmodel.AgendaCalendarEventViewState
import com.zalvono.dsmail.viewmodel.CalendarAgendaViewViewModel
import com.zalvono.dsmail.viewmodel.CalendarAgendaViewViewModel.Companion.calendarAgendaViewViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventsIntent
import com.zalvono.dsmail.viewmodel.CalendarEventsViewModel
import java.time.LocalDate

class CalendarAgendaViewFragment : BaseAgendaViewFragment() {
    override val agendaViewAdapter = CalendarAgendaViewAdapter.adapterForAgenda
    /**
     * Scoping to the parent fragment means a parent must exist; requireParentFragment throws
     * otherwise.
     */
    override val viewModel: CalendarEventsViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )
    override val agendaViewModel: CalendarAgendaViewViewModel by calendarAgendaViewViewModel(true)

    override fun onAgendaCalendarViewStatesChanged(
        agendaCalendarViewStates: List<AgendaCalendarEventViewState>
    ) {
        // One uiState snapshot supplies the loading flags and the scroll target date, so both
        // match.
        viewModel.uiState.value.let { uiState ->
            agendaViewAdapter.submitList(
                agendaCalendarViewStates,
                uiState.isLoadingPrev,
                uiState.isLoadingNext
            ) {
                scrollToDate(uiState.currentDate)
            }
        }
    }

    override fun onDateCircleClicked(localDate: LocalDate) {
        // Navigation goes through the shared view model, not a direct fragment transaction.
        viewModel.dispatch(CalendarEventsIntent.NavigateToDayView(localDate))
    }
}
