/*
 * Shows calendar event search results as an agenda list and reports loading and empty-result state
 * to the parent search screen's view model. The keyword goes from newInstance into the fragment
 * arguments and then into the view model's creation extras, so the result view model is built with
 * it. Once the view exists, a collector watches the result state and dispatches intents to the
 * parent. Agenda list updates go to the adapter, and after they render, the list scrolls toward
 * the current date. The parent-scoped view model means this fragment must be nested inside a
 * parent fragment.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.zalvono.dsmail.adapters.CalendarAgendaViewAdapter
import com.zalvono.dsmail.viewmodel.AgendaCalendarEventViewState
import com.zalvono.dsmail.viewmodel.CalendarAgendaViewViewModel
import com.zalvono.dsmail.viewmodel.CalendarAgendaViewViewModel.Companion.calendarAgendaViewViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventSearchResultViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventSearchUIIntent
import com.zalvono.dsmail.viewmodel.CalendarEventSearchViewModel
import java.time.LocalDate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class CalendarEventSearchResultFragment : BaseAgendaViewFragment() {

    companion object {
        private const val KEY_KEYWORD = "keyword"

        fun newInstance(searchKeyword: String): CalendarEventSearchResultFragment {
            return CalendarEventSearchResultFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_KEYWORD, searchKeyword)
                }
            }
        }
    }

    /**
     * Read lazily from the arguments, so it is only evaluated when the view model extras are first
     * produced, after arguments are set by newInstance.
     */
    private val keyword by lazy {
        arguments?.getString(KEY_KEYWORD).orEmpty()
    }

    override val agendaViewAdapter: CalendarAgendaViewAdapter =
        CalendarAgendaViewAdapter.adapterForSearchResult

    override val viewModel by viewModels<CalendarEventSearchResultViewModel>(
        extrasProducer = {
            // Pass the search keyword to the view model factory
            MutableCreationExtras(defaultViewModelCreationExtras).apply {
                set(CalendarEventSearchResultViewModel.Companion.SearchKeywordKey, keyword)
            }
        },
        factoryProducer = {
            CalendarEventSearchResultViewModel.Companion
                .CalendarSearchEventViewModelFactory()
        }
    )

    override val agendaViewModel: CalendarAgendaViewViewModel by calendarAgendaViewViewModel(
        false
    )

    /**
     * Scoped to the parent fragment, so dispatched intents reach the same instance the parent
     * observes; requireParentFragment throws if this fragment has no parent.
     */
    private val parentViewModel: CalendarEventSearchViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each collector in this list gets its own child coroutine below, so a new state collector
        // only needs a reference added here.
        val collectJobs = listOf(
            ::collectFirstFetchEventAndCalendarViewStates
        )
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts from scratch when it
            // returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectJobs.forEach { job ->
                    launch { job() }
                }
            }
        }
    }

    private suspend fun collectFirstFetchEventAndCalendarViewStates() {
        viewModel.uiState
            .map {
                // Mapping to a pair before distinctUntilChanged means the parent is only notified
                // when one of these two fields changes, not on unrelated state updates such as the
                // loading flags.
                it.firstFetchEvent to it.calendarViewStates
            }
            .distinctUntilChanged()
            .collect { (firstFetchingEvent, calendarViewStates) ->
                parentViewModel.dispatch(CalendarEventSearchUIIntent.SetProcessing(firstFetchingEvent))
                // Empty results are reported only after the first fetch ends; while
                // firstFetchEvent is true with an empty list, only SetProcessing(true) is sent.
                if (!firstFetchingEvent && calendarViewStates.isEmpty()) {
                    parentViewModel.dispatch(CalendarEventSearchUIIntent.OnEmptyResult)
                }
            }
    }

    override fun onAgendaCalendarViewStatesChanged(agendaCalendarViewStates: List<AgendaCalendarEventViewState>) {
        val uiState = viewModel.uiState.value
        val isLoadingPrev = uiState.isLoadingPrev
        val isLoadingNext = uiState.isLoadingNext
        val hasEvents = agendaCalendarViewStates.any { it is AgendaCalendarEventViewState.Normal }

        // True only when this update brings the first Normal event into an adapter that had no
        // content. In that case the list jumps without animation instead of scrolling.
        val firstGotData = hasEvents && !agendaViewAdapter.getHasContent()

        // Scrolling runs in the submit callback so it uses item positions from the new list.
        agendaViewAdapter.submitList(agendaCalendarViewStates, isLoadingPrev, isLoadingNext) {
            scrollToCurrentDate(firstGotData)
        }
    }

    private fun scrollToCurrentDate(noAnimation: Boolean) {
        val currentDate = viewModel.uiState.value.currentDate
        if (noAnimation) {
            scrollToLastEventBeforeCurrentDate(currentDate)
        } else {
            scrollToDate(currentDate)
        }
    }

    /**
     * Public entry point that forwards the flag to the view model's refresh.
     */
    fun refreshResultFragment(fetchLocalOnly: Boolean) {
        viewModel.refresh(fetchLocalOnly = fetchLocalOnly)
    }

    private fun scrollToLastEventBeforeCurrentDate(currentDate: LocalDate) {
        // In normal case, find previous event date relative to current date
        // If no events before current date, we don't want to show empty date header, just
        // scroll to current date
        val agendaCalendarViewStates = agendaViewModel.uiState.value.agendaCalendarViewStates
        // Only Normal entries starting before the current date qualify. For example, with events
        // on the 3rd and 8th and a current date of the 10th, the 8th is chosen.
        val lastEventViewState =
            agendaCalendarViewStates.lastOrNull {
                if (it is AgendaCalendarEventViewState.Normal) {
                    it.startLocalDate < currentDate
                } else {
                    false
                }
            }

        // Falls back to the current date when no event precedes it, which avoids scrolling to an
        // empty date header.
        val startLocalDate = lastEventViewState?.startLocalDate ?: currentDate
        scrollToDate(startLocalDate, findLastMatch = true)
    }

    override fun onDateCircleClicked(localDate: LocalDate) {
        // no-op
    }
}
