/*
 * Holds the state of a schedule picker: a list of options, one per ScheduleType, with one selected
 * entry, plus a queue of one-shot UI events. The UI sends intents through dispatch, which routes
 * each to a handler that rewrites the state through updateUiState. The UI reads uiState and must
 * call eventConsumed with an event's id after handling it, or that event stays in the list.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.LocalDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PickScheduleViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once per view model, so each option's time is computed at construction and is not
     * refreshed later; MORNING starts selected.
     */
    private val _uiState = MutableStateFlow(
        PickScheduleUIState(
            scheduleOptions = ScheduleType.entries.map { type ->
                val initialDate = getInitialDateTimeForType(type)
                ScheduleOption(
                    type = type,
                    dateTime = initialDate,
                    isSelected = type == ScheduleType.MORNING
                )
            }
        )
    )
    val uiState: StateFlow<PickScheduleUIState> = _uiState.asStateFlow()

    fun dispatch(intent: ScheduleUIIntent) {
        when (intent) {
            is ScheduleUIIntent.ItemClick -> itemClick(intent.type)
            is ScheduleUIIntent.CustomDateSet -> updateCustomDate(intent.localDateTime)
            ScheduleUIIntent.SaveClick -> onSaveClick()
        }
    }

    /**
     * Removes every queued event with this id; an unknown id leaves the list unchanged.
     */
    fun eventConsumed(id: Long) {
        updateUiState {
            it.copy(
                uiStateEventList = it.uiStateEventList.filterNot { uiEvent -> uiEvent.id == id }
            )
        }
    }

    private fun itemClick(scheduleType: ScheduleType) {
        // A preset type becomes the only selected option. CUSTOM leaves the selection alone and
        // only queues a picker event; it is selected once the picker result comes back as
        // CustomDateSet.
        if (scheduleType != ScheduleType.CUSTOM) {
            updateUiState {
                it.copy(
                    scheduleOptions = it.scheduleOptions.map { option ->
                        option.copy(
                            isSelected = option.type == scheduleType
                        )
                    }
                )
            }
        } else {
            updateUiState {
                val customOption = it.scheduleOptions.firstOrNull { option -> option.type == ScheduleType.CUSTOM }
                // Opens the picker on the stored custom time, or on the current time if there is
                // no CUSTOM option or its time is null.
                val customDate = customOption?.dateTime ?: LocalDateTime.now()
                it.copy(
                    uiStateEventList = it.uiStateEventList + ScheduleUiEvent.ShowDateTimePicker(customDate)
                )
            }
        }
    }

    private fun updateCustomDate(localDateTime: LocalDateTime) {
        // Stores the picked time on CUSTOM, selects it and clears every other option, so CUSTOM
        // ends as the only selected option.
        updateUiState {
            it.copy(
                scheduleOptions = it.scheduleOptions.map { option ->
                    if (option.type == ScheduleType.CUSTOM) {
                        option.copy(
                            dateTime = localDateTime,
                            isSelected = true
                        )
                    } else {
                        option.copy(
                            isSelected = false
                        )
                    }
                }
            )
        }
    }

    private fun onSaveClick() {
        updateUiState {
            val selected = it.scheduleOptions.firstOrNull { option -> option.isSelected }
            val localDateTime = selected?.dateTime
            // The time must be at least three minutes ahead. At 10:00, a time of 10:02 fails and
            // queues ShowInvalidTime, while 10:03 passes. No selection or a null time also fails.
            if (localDateTime == null || localDateTime < LocalDateTime.now().plusMinutes(3)) {
                it.copy(
                    uiStateEventList = it.uiStateEventList + ScheduleUiEvent.ShowInvalidTime
                )
            } else {
                it.copy(
                    uiStateEventList = it.uiStateEventList + ScheduleUiEvent.OnSaveWithValidTime(localDateTime)
                )
            }
        }
    }

    private fun updateUiState(update: (PickScheduleUIState) -> PickScheduleUIState) {
        // MutableStateFlow.update retries when the state changes concurrently, so the lambda may
        // run more than once and must have no side effects.
        _uiState.update(update)
    }

    private fun getInitialDateTimeForType(type: ScheduleType): LocalDateTime =
        when (type) {
            ScheduleType.MORNING -> DateTimeUtilities.getNextMorningEightAM(LocalDateTime.now())
            ScheduleType.AFTERNOON -> DateTimeUtilities.getNextAfternoonOnePM(LocalDateTime.now())
            ScheduleType.MONDAY_MORNING -> DateTimeUtilities.getNextMondayEightAM(LocalDateTime.now())
            // CUSTOM starts one hour from now, passed through the quarter-time helper.
            ScheduleType.CUSTOM -> DateTimeUtilities.getNextQuarterTime(LocalDateTime.now().plusHours(1))
        }
}
