/*
 * Backs a time-zone picker screen: `init` loads every zone ID off the main thread, pairs each with
 * its offset description at the event's start, sorts them by ID and publishes them in `uiState`
 * with a starting selection. User actions arrive through `dispatch`, which either re-filters the
 * loaded list or records a chosen zone. One-shot signals to the UI, such as focusing the input or
 * saving the choice, are appended to `uiStateEventList` and stay there until the UI calls
 * `eventConsumed` with their id. Every state change goes through `updateUiState`, so the filter,
 * selection and event list change together.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.util.time.TimeZoneUtil
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChooseCalendarTimeZoneViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Full sorted list, assigned only inside `init`'s coroutine; the filter reads it, so input
     * must not be dispatched before that coroutine has run.
     */
    private lateinit var timeZoneItems: List<TimeZoneItem>

    private val _uiState = MutableStateFlow(ChooseCalendarTimeZoneUiState())
    val uiState: StateFlow<ChooseCalendarTimeZoneUiState> = _uiState.asStateFlow()

    /**
     * The offset text is computed at `eventStartDateTime`, so a zone that observes daylight saving
     * can show different offsets for events in different seasons.
     */
    fun init(parentTimeZoneId: String, eventStartDateTime: LocalDateTime) {
        viewModelScope.launch(Dispatchers.IO) {
            timeZoneItems = CalendarPreferenceUtils.getTimeZoneList().map { timeZoneId ->
                TimeZoneItem(
                    timeZoneId,
                    TimeZoneUtil.getOffsetDescription(timeZoneId, eventStartDateTime)
                )
            }.sortedBy { it.id }

            // Falls back to the first zone alphabetically by ID when the parent zone is not in the
            // list.
            val currentTimeZoneItem = timeZoneItems.find { it.id == parentTimeZoneId }
                ?: timeZoneItems.first()

            updateUiState {
                it.copy(
                    false,
                    filteredZoneItems = timeZoneItems,
                    currentZoneItem = currentTimeZoneItem,
                    uiStateEventList = it.uiStateEventList +
                            ChooseCalendarTimeZoneUiStateEvent.FocusInput,
                )
            }
        }
    }

    fun dispatch(intent: ChooseCalendarTimeZoneIntent) {
        when (intent) {
            is ChooseCalendarTimeZoneIntent.InputChanged -> handleInputChanged(intent.input)
            is ChooseCalendarTimeZoneIntent.ZoneItemClicked -> handleZoneItemClicked(intent.zoneItem)
        }

    }

    /**
     * Matching is a case-insensitive substring test on the ID, always run against the full list,
     * so deleting characters widens the results again; for example, input "tokyo" matches
     * "Asia/Tokyo".
     */
    private fun handleInputChanged(input: String) {
        updateUiState { state ->
            val newTimeZoneItems = if (input.isEmpty()) {
                timeZoneItems
            } else {
                timeZoneItems.filter { it.id.contains(input, true) }
            }
            state.copy(filteredZoneItems = newTimeZoneItems)
        }
    }

    /**
     * Emits a `SaveCurrentZoneItem` event after the selection is updated, so the UI can save the
     * zone it has just received.
     */
    private fun handleZoneItemClicked(zoneItem: TimeZoneItem) {
        updateUiState {
            it.copy(
                currentZoneItem = zoneItem,
                uiStateEventList = it.uiStateEventList +
                        ChooseCalendarTimeZoneUiStateEvent.SaveCurrentZoneItem,
            )
        }
    }

    /**
     * Removes every queued event whose id matches; unknown ids leave the list unchanged.
     */
    fun eventConsumed(id: Long) {
        updateUiState { state ->
            state.copy(
                uiStateEventList = state.uiStateEventList.filter { it.id != id }
            )
        }
    }

    /**
     * `MutableStateFlow.update` reruns the lambda if another update happens at the same time, so
     * `update` must be a pure function of the state it is given.
     */
    private fun updateUiState(update: (ChooseCalendarTimeZoneUiState) -> ChooseCalendarTimeZoneUiState) {
        _uiState.update { update(it) }
    }

}
