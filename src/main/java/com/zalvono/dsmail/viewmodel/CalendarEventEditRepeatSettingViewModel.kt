/*
 * Backs a screen that edits how a calendar event repeats. The screen must call init first, because
 * init fills the lateinit zone, start date-time and original setting that the weekly default, the
 * end-date handling and Done all read. Afterwards each user action arrives through dispatch as an
 * intent, and each change copies a new CalendarEventRepeatSetting into the one StateFlow state,
 * together with the raw interval text, end count text and end date that the form shows. One-shot
 * effects (send the result to the parent, go back, ask to confirm a close) are appended to a list
 * in that state and stay there until eventConsumed removes them by id.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import com.zalvono.dsmail.ext.toEpochSecond
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.collections.plus
import kotlin.ranges.coerceAtLeast

class CalendarEventEditRepeatSettingViewModel(
    application: Application
) : AndroidViewModel(application) {

    companion object {
        const val FRAGMENT_ARGUMENT_KEY_EDIT_END_ONLY = "edit_end_only"

        /**
         * Stores the flag that init reads back; init treats a missing bundle or key as true.
         */
        fun createArgument(editEndOnly: Boolean): Bundle = Bundle().apply {
            putBoolean(FRAGMENT_ARGUMENT_KEY_EDIT_END_ONLY, editEndOnly)
        }
    }

    private lateinit var eventTimeZoneId: ZoneId
    private lateinit var eventStartDateTime: LocalDateTime
    private lateinit var originalRepeatSetting: CalendarEventRepeatSetting

    private val _uiState = MutableStateFlow(CalendarEventEditRepeatSettingUiState())
    val uiState: StateFlow<CalendarEventEditRepeatSettingUiState> = _uiState.asStateFlow()

    /**
     * Read from preferences on first use only, so later changes to the preference do not affect
     * this instance.
     */
    val weekStartDay: CalendarEventRepeatSetting.Weekday by lazy {
        CalendarEventRepeatSetting.Weekday.fromDayOfWeek(PreferenceUtilities.getWeekStart())
    }

    private val defaultRepeatDaySetting: CalendarEventRepeatSetting by lazy {
        CalendarEventRepeatSetting.Builder()
            .setType(CalendarEventRepeatSetting.Type.DAY)
            .setInterval(1)
            .build()
    }

    /**
     * Reads eventStartDateTime, so it must first be touched after init has set it, or the lateinit
     * access throws; init relies on assigning the start date-time before it may evaluate this
     * default.
     */
    private val defaultRepeatWeekSetting: CalendarEventRepeatSetting by lazy {
        CalendarEventRepeatSetting.Builder()
            .setType(CalendarEventRepeatSetting.Type.WEEK)
            .setInterval(1)
            .setWeekday(listOf(CalendarEventRepeatSetting.Weekday.fromDayOfWeek(eventStartDateTime.dayOfWeek)))
            .setWeekStartDay(weekStartDay)
            .build()
    }

    private val defaultRepeatMonthSetting: CalendarEventRepeatSetting by lazy {
        CalendarEventRepeatSetting.Builder()
            .setType(CalendarEventRepeatSetting.Type.MONTH)
            .setInterval(1)
            .setMonthOption(CalendarEventRepeatSetting.MonthOption.DAY_OF_MONTH)
            .build()
    }

    private val defaultRepeatYearSetting: CalendarEventRepeatSetting by lazy {
        CalendarEventRepeatSetting.Builder()
            .setType(CalendarEventRepeatSetting.Type.YEAR)
            .setInterval(1)
            .build()
    }

    fun init(
        argument: Bundle?,
        repeatSetting: CalendarEventRepeatSetting,
        eventTimezoneId: ZoneId,
        eventStartDateTime: LocalDateTime
    ) {
        // Both a null bundle and an absent key give true.
        val editEndOnly = argument?.getBoolean(FRAGMENT_ARGUMENT_KEY_EDIT_END_ONLY, true) ?: true

        eventTimeZoneId = eventTimezoneId
        this.eventStartDateTime = eventStartDateTime
        // An UNKNOWN setting is replaced by the weekly default, so the close check later compares
        // edits against that default, not the UNKNOWN input.
        originalRepeatSetting = if (repeatSetting.type == CalendarEventRepeatSetting.Type.UNKNOWN) {
            defaultRepeatWeekSetting
        } else {
            repeatSetting
        }
        // Only the text is raised to at least 1; for example a stored interval of 0 shows "1"
        // while repeatSetting keeps 0 until edited.
        val editableInterval = originalRepeatSetting.interval.coerceAtLeast(1).toString()
        // An end date of 0 means none is set, so the picker starts on the event's start day;
        // otherwise the stored epoch seconds are read as a date in the event's zone.
        val displayEndDate = if (originalRepeatSetting.end.date == 0L) {
            eventStartDateTime.toLocalDate()
        } else {
            Instant.ofEpochSecond(originalRepeatSetting.end.date).atZone(eventTimeZoneId).toLocalDate()
        }
        // Like the interval, a stored count of 0 or less shows as "1" without changing
        // repeatSetting.
        val editableEndCount = originalRepeatSetting.end.count.coerceAtLeast(1).toString()
        updateUiState {
            it.copy(
                editEndOnly = editEndOnly,
                repeatSetting = originalRepeatSetting,
                editableInterval = editableInterval,
                displayEndDate = displayEndDate,
                editableEndCount = editableEndCount
            )
        }
    }

    fun dispatch(intent: CalendarEventEditRepeatSettingIntent) {
        when (intent) {
            is CalendarEventEditRepeatSettingIntent.ClickDone -> {
                // Shadows the field of the same name: this is the edited setting, not the one init
                // stored.
                val originalRepeatSetting = uiState.value.repeatSetting
                // A weekly rule with no weekdays picked gets the weekday of the event's start.
                val repeatSetting = addWeekdaySettingIfNeeded(originalRepeatSetting)
                val events = listOf(
                    CalendarEditRepeatSettingUiStateEvent.UpdateToParent(repeatSetting),
                    CalendarEditRepeatSettingUiStateEvent.NavigateBack
                )
                updateUiState { it.copy(uiStateEventList = it.uiStateEventList + events) }
            }

            is CalendarEventEditRepeatSettingIntent.ClickClose -> {
                // The dialog appears only when the caller asks for a check and the edited setting
                // differs by equality from the original; otherwise the screen closes directly.
                val event = if (intent.check && uiState.value.repeatSetting != originalRepeatSetting) {
                    CalendarEditRepeatSettingUiStateEvent.ShowCloseConfirmDialog
                } else {
                    CalendarEditRepeatSettingUiStateEvent.NavigateBack
                }
                updateUiState {
                    it.copy(uiStateEventList = it.uiStateEventList + event)
                }
            }

            is CalendarEventEditRepeatSettingIntent.SetType -> {
                // Interval and end carry over a type switch, while every other field resets to the
                // new type's default; for example switching from weekly to monthly drops the
                // chosen weekdays.
                val interval = uiState.value.repeatSetting.interval
                val end = uiState.value.repeatSetting.end
                val repeatSetting = when (intent.type) {
                    CalendarEventRepeatSetting.Type.DAY -> defaultRepeatDaySetting
                    CalendarEventRepeatSetting.Type.WEEK -> defaultRepeatWeekSetting
                    CalendarEventRepeatSetting.Type.MONTH -> defaultRepeatMonthSetting
                    CalendarEventRepeatSetting.Type.YEAR -> defaultRepeatYearSetting
                    else -> defaultRepeatWeekSetting
                }.copy(
                    interval = interval,
                    end = end
                )
                updateUiState {
                    it.copy(repeatSetting = repeatSetting)
                }
            }

            is CalendarEventEditRepeatSettingIntent.EditInterval -> {
                val interval = intent.interval
                // Any leading zero, such as "0" or "05", resets both the stored interval and the
                // text to 1.
                if (interval.startsWith("0")) {
                    updateUiState {
                        it.copy(
                            repeatSetting = it.repeatSetting.copy(interval = 1),
                            editableInterval = "1"
                        )
                    }
                } else {
                    // Empty text stores interval 1 but keeps the field empty so the user can clear
                    // it; text that does not parse, such as "a" or a number too large for Long,
                    // returns without changing state.
                    val intervalText = interval.ifEmpty { "1" }.toLongOrNull() ?: return
                    updateUiState {
                        it.copy(
                            repeatSetting = it.repeatSetting.copy(interval = intervalText),
                            editableInterval = interval
                        )
                    }
                }
            }

            is CalendarEventEditRepeatSettingIntent.SetMonthOption -> {
                updateUiState {
                    it.copy(repeatSetting = it.repeatSetting.copy(monthOptionRaw = intent.monthOption.value))
                }
            }

            is CalendarEventEditRepeatSettingIntent.SetWeekday -> {
                updateUiState {
                    it.copy(repeatSetting = it.repeatSetting.copy(weekdayRaw = intent.weekday.map { it.value }))
                }
            }

            is CalendarEventEditRepeatSettingIntent.EditEndDate -> updateEndDate(intent)

            is CalendarEventEditRepeatSettingIntent.EditEndCount -> updateEndCount(intent)

            is CalendarEventEditRepeatSettingIntent.SetEndType -> {
                // DATE and COUNT reapply the last shown date or count text, so switching end types
                // back and forth keeps what the user entered; any other end type leaves state
                // unchanged.
                when (intent.endType) {
                    CalendarEventRepeatSetting.End.EndType.NEVER -> {
                        updateUiState {
                            it.copy(
                                repeatSetting = it.repeatSetting.copy(
                                    end = CalendarEventRepeatSetting.End(intent.endType.value)
                                )
                            )
                        }
                    }

                    CalendarEventRepeatSetting.End.EndType.DATE -> {
                        updateEndDate(
                            CalendarEventEditRepeatSettingIntent.EditEndDate(
                                uiState.value.displayEndDate
                            )
                        )
                    }

                    CalendarEventRepeatSetting.End.EndType.COUNT -> {
                        updateEndCount(
                            CalendarEventEditRepeatSettingIntent.EditEndCount(
                                uiState.value.editableEndCount
                            )
                        )
                    }

                    else -> {}
                }
            }
        }
    }

    private fun updateEndCount(intent: CalendarEventEditRepeatSettingIntent.EditEndCount) {
        val count = intent.count
        val endType = CalendarEventRepeatSetting.End.EndType.COUNT
        // "" or any text starting with "0" stores 1, for example "07" gives 1; "12" gives 12;
        // unparsable text returns early and leaves state unchanged.
        val countValue = if (count.startsWith("0") || count.isEmpty()) 1L else (count.toLongOrNull() ?: return)
        updateUiState {
            // Empty text stays empty in the field, but text starting with "0" is replaced by "1".
            it.copy(
                repeatSetting = it.repeatSetting.copy(
                    end = CalendarEventRepeatSetting.End(endType.value, countValue),
                ),
                editableEndCount = if (count.startsWith("0")) "1" else count
            )
        }
    }

    private fun updateEndDate(intent: CalendarEventEditRepeatSettingIntent.EditEndDate) {
        val endDate = intent.endDate
        val endType = CalendarEventRepeatSetting.End.EndType.DATE
        // The end is set to the last instant of the chosen day in the event's zone, rather than
        // its start, and stored as epoch seconds.
        val endTime = endDate.atTime(LocalTime.MAX).toEpochSecond(eventTimeZoneId)
        updateUiState {
            it.copy(
                repeatSetting = it.repeatSetting.copy(
                    end = CalendarEventRepeatSetting.End(endType.value, date = endTime),
                ),
                displayEndDate = endDate
            )
        }
    }

    /**
     * Applied only when Done is pressed, so while editing a weekly rule may have no weekdays.
     */
    private fun addWeekdaySettingIfNeeded(repeatSetting: CalendarEventRepeatSetting): CalendarEventRepeatSetting {
        return if (repeatSetting.type == CalendarEventRepeatSetting.Type.WEEK && repeatSetting.weekday.isEmpty()) {
            repeatSetting.copy(
                weekdayRaw = listOf(
                    CalendarEventRepeatSetting.Weekday
                        .fromDayOfWeek(eventStartDateTime.dayOfWeek)
                        .value
                )
            )
        } else {
            repeatSetting
        }
    }

    /**
     * Removes only the events with this id; others stay queued for the screen.
     */
    fun eventConsumed(id: Long) {
        updateUiState { currentState ->
            val events = currentState.uiStateEventList.filter { it.id != id }
            currentState.copy(uiStateEventList = events)
        }
    }

    private fun updateUiState(
        update: (CalendarEventEditRepeatSettingUiState) -> CalendarEventEditRepeatSettingUiState
    ) {
        // MutableStateFlow.update applies the function to the current value atomically, retrying
        // if the value changed meanwhile, so concurrent dispatches don't lose each other's
        // changes.
        _uiState.update { update(it) }
    }
}
