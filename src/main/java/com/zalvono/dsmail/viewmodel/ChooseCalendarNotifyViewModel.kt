/*
 * Holds the state of a reminder picker. init builds the rows: default start-relative reminders
 * first, checked when the incoming settings contain them, then any incoming settings outside the
 * defaults as checked extra rows. dispatch toggles rows and queues one-shot events on uiState, and
 * the UI removes each one it has handled through eventConsumed. Run init before a Close intent
 * with check true, because that comparison reads originalNotifySettings.
 */
package com.zalvono.dsmail.viewmodel

import androidx.lifecycle.ViewModel
import com.zalvono.dsmail.fragments.ChooseCalendarNotifyFragment
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifyType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ChooseCalendarNotifyViewModel : ViewModel() {

    companion object {
        /**
         * Upper limit on checked rows. Checking a row while five are already checked is refused
         * with a CountLimitExceed event.
         */
        private const val MAX_CHECK_NUMBER = 5
    }

    /**
     * Baseline that checkNotifySettingChanged compares against. Reading it before init throws.
     */
    private lateinit var originalNotifySettings: List<CalendarNotifySetting>

    private val _uiState = MutableStateFlow(ChooseCalendarNotifyUiState())
    val uiState: StateFlow<ChooseCalendarNotifyUiState> = _uiState.asStateFlow()

    fun init(notifySettings: List<CalendarNotifySetting>, isAllDay: Boolean) {
        originalNotifySettings = notifySettings

        val durationMinuteList = if (isAllDay) CalendarNotifySetting.DEFAULT_ALL_DAY_DURATION_MINUTE_LIST else CalendarNotifySetting.DEFAULT_NON_ALL_DAY_DURATION_MINUTE_LIST
        val notifySettingList = durationMinuteList.map { CalendarNotifySetting(CalendarNotifyType.RELATED_START, it) }
        // Incoming settings not among the defaults. Each one becomes an extra row so that it stays
        // in the list.
        val notifySettingIsNewList = notifySettings.filterNot { containsNotifySetting(notifySettingList, it) }
        val displayList = mutableListOf<ChooseCalendarNotifyFragment.DisplayData>()

        notifySettingList.forEach { item ->
            val check = containsNotifySetting(notifySettings, item)
            displayList.add(ChooseCalendarNotifyFragment.DisplayData(item, check, isExtra = false))
        }

        notifySettingIsNewList.forEach { item ->
            displayList.add(ChooseCalendarNotifyFragment.DisplayData(item, isChecked = true, isExtra = true))
        }

        _uiState.update { it.copy(displayList = displayList) }
    }

    fun dispatch(intent: ChooseCalendarNotifyIntent) {
        when (intent) {
            is ChooseCalendarNotifyIntent.SetNotifySetting -> {
                val check = intent.check
                val displayList = uiState.value.displayList

                // Only checking is limited, so unchecking always passes the limit, even when five
                // rows are checked.
                if (check && getCheckedSettings().size >= MAX_CHECK_NUMBER) {
                    _uiState.update { it.copy(uiStateEventList = it.uiStateEventList + ChooseCalendarNotifyUiStateEvent.CountLimitExceed) }
                    return
                }

                val newDisplayList = displayList.toMutableList()
                // Rows are matched here with ==, not by type and time. When nothing matches, the
                // state is left unchanged.
                val item = displayList.find { it.calendarNotifySetting == intent.notifySetting } ?: return
                newDisplayList[newDisplayList.indexOf(item)] = item.copy(isChecked = check)
                _uiState.update { it.copy(displayList = newDisplayList) }
            }

            is ChooseCalendarNotifyIntent.Close -> {
                // With check false the method navigates back without comparing settings.
                val uiStateEvent = if (intent.check && checkNotifySettingChanged()) ChooseCalendarNotifyUiStateEvent.ShowCloseConfirmDialog else ChooseCalendarNotifyUiStateEvent.NavigateBack
                _uiState.update { it.copy(uiStateEventList = it.uiStateEventList + uiStateEvent) }
            }
        }
    }

    fun getCheckedSettings(): List<CalendarNotifySetting> {
        return uiState.value.displayList.filter { it.isChecked }.map { it.calendarNotifySetting }
    }

    /**
     * Removes every queued event with this id.
     */
    fun eventConsumed(id: Long) {
        _uiState.update {
            it.copy(uiStateEventList = it.uiStateEventList.filterNot { event -> event.id == id })
        }
    }

    // Settings are matched by type and time only
    private fun containsNotifySetting(notifySettings: List<CalendarNotifySetting>, notifySetting: CalendarNotifySetting): Boolean {
        return notifySettings.any { it.type == notifySetting.type && it.time == notifySetting.time }
    }

    private fun toCompareSet(notifySettings: List<CalendarNotifySetting>): Set<Pair<CalendarNotifyType, Long>> {
        return notifySettings.map { Pair(it.type, it.time) }.toSet()
    }

    /**
     * Compares the settings as sets of (type, time), so order and duplicates are ignored. For
     * example, checked [(RELATED_START,10)] against original
     * [(RELATED_START,10),(RELATED_START,10)] counts as unchanged.
     */
    private fun checkNotifySettingChanged(): Boolean {
        val checkedSet = toCompareSet(getCheckedSettings())
        val originalSet = toCompareSet(originalNotifySettings)
        return checkedSet != originalSet
    }
}
