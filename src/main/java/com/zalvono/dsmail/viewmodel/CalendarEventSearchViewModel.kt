/*
 * Holds the state of a calendar event search screen and turns UI intents into state changes on one
 * MutableStateFlow, exposed read-only as uiState. Every change goes through updateUiState, which
 * applies a copy-based transform. A search needs a network connection; it stores the trimmed
 * keyword in history, switches to results and queues a one-off Search event that stays in
 * uiStateEventList until eventConsumed removes it by id. Typing and history edits rebuild the
 * history list from storage, keeping only entries for which a highlight range is found.
 */
package com.zalvono.dsmail.viewmodel

import androidx.lifecycle.ViewModel

import com.zalvono.dsmail.App
import com.zalvono.dsmail.providers.CalendarEventSearchUtils
import com.zalvono.dsmail.util.Utilities
import com.zalvono.sylib.util.NetworkUtils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class CalendarEventSearchViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(
        CalendarEventSearchUIState(
            showType = ShowType.Typing,
        )
    )
    val uiState: StateFlow<CalendarEventSearchUIState> = _uiState.asStateFlow()

    init {
        // Builds the history list once at creation from the initial input, so stored history is
        // shown before any typing.
        refreshHistoryList(input = uiState.value.input)
    }

    fun dispatch(intent: CalendarEventSearchUIIntent) {
        when (intent) {
            is CalendarEventSearchUIIntent.InputChange -> onInputChange(input = intent.input)
            is CalendarEventSearchUIIntent.Search -> onSearch(text = intent.text)
            is CalendarEventSearchUIIntent.ClearHistory -> clearHistory(text = intent.text)
            is CalendarEventSearchUIIntent.SetProcessing -> updateUiState { copy(isProcessing = intent.isProcessing) }
            CalendarEventSearchUIIntent.RequestTyping -> updateShowType(showType = ShowType.Typing)
            CalendarEventSearchUIIntent.ClearAllHistory -> clearAllHistory()
            CalendarEventSearchUIIntent.OnEmptyResult -> updateShowType(showType = ShowType.Empty)
        }
    }

    fun eventConsumed(id: Long) {
        updateUiState {
            // Drops every queued event with this id; an unknown id leaves the list unchanged.
            copy(uiStateEventList = uiStateEventList.filter { it.id != id })
        }
    }

    private fun onSearch(text: String) {
        // Without a connection nothing else happens: input, history and show type stay as they
        // were, and only a ShowNoNetworkAlert event is queued.
        if (!checkNetworkAndEmitEventIfNeeded()) return
        updateInput(input = text)
        val trimmed = text.trim()
        CalendarEventSearchUtils.putEventHistory(filterString = trimmed)
        // Passes the untrimmed text, which refreshHistoryList trims itself before highlighting.
        refreshHistoryList(input = text)
        updateShowType(showType = ShowType.Result)
        updateUiState {
            copy(uiStateEventList = uiStateEventList + CalendarEventSearchUIEvent.Search(keyword = trimmed))
        }
    }

    /**
     * return true means it is okay to do the action
     */
    private fun checkNetworkAndEmitEventIfNeeded(): Boolean {
        return if (!NetworkUtils.isNetworkConnected(App.getContext())) {
            updateUiState {
                copy(uiStateEventList = uiStateEventList + CalendarEventSearchUIEvent.ShowNoNetworkAlert)
            }
            false
        } else {
            true
        }
    }

    private fun clearHistory(text: String) {
        CalendarEventSearchUtils.clearEventHistory(text = text)
        // Re-filters against the current input so the shown list matches storage after the
        // removal.
        refreshHistoryList(input = _uiState.value.input)
    }

    private fun clearAllHistory() {
        CalendarEventSearchUtils.clearAllEventHistory()
        refreshHistoryList(input = _uiState.value.input)
    }

    private fun onInputChange(input: String) {
        updateInput(input = input)
        updateShowType(showType = ShowType.Typing)
        refreshHistoryList(input = input)
    }

    private fun refreshHistoryList(input: String) {
        val historyList = CalendarEventSearchUtils.getEventHistory()
        val trimmed = input.trim()
        val newHistoryList = historyList.mapNotNull { it.toHistoryOrNull(highlightTerm = trimmed) }
        // The "clear all" entry is only offered when nothing is typed and there is history to show
        val hasItemToClear = trimmed.isEmpty() && newHistoryList.isNotEmpty()
        updateUiState {
            // Example: empty input with two stored entries that get a highlight range gives three
            // items ending in ClearAll; with input "ab", ClearAll is left off.
            copy(historyItemList = newHistoryList + if (hasItemToClear) listOf(CalendarSearchHistoryItem.ClearAll) else emptyList())
        }
    }

    private fun updateInput(input: String) {
        updateUiState {
            copy(input = input)
        }
    }

    private fun updateShowType(showType: ShowType) {
        updateUiState {
            copy(showType = showType)
        }
    }

    private fun updateUiState(update: CalendarEventSearchUIState.() -> CalendarEventSearchUIState) {
        // update retries the transform if the value changed in between, so transforms must not
        // have side effects.
        _uiState.update { it.update() }
    }

    private fun CharSequence.toHistoryOrNull(highlightTerm: String): CalendarSearchHistoryItem.SearchHistory? {
        // A null highlight range drops this entry through mapNotNull in refreshHistoryList.
        val highlightIdx: Pair<Int, Int> = with(Utilities) { getHighlightIdxForSearch(highlightTerm) } ?: return null
        return CalendarSearchHistoryItem.SearchHistory(
            text = this.toString(),
            highlightStart = highlightIdx.first,
            highlightEnd = highlightIdx.second,
        )
    }
}
