package com.zalvono.dsmail.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.calendar.CalendarManager
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.drawer.DrawerWarningHandler
import com.zalvono.dsmail.model.drawer.IfDrawerWarningHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * State of the calendar drawer, shared by the activity, the drawer and the calendar host: the
 * calendars and whether each is shown, the event filters, the display mode (with the mode to go
 * back to), the account row's warning, and one-shot navigation events.
 */
class CalendarDrawerViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(CalendarDrawerUiState())
    val uiState: StateFlow<CalendarDrawerUiState> = _uiState.asStateFlow()

    /**
     * Null while no user is logged in; calendar changes are then skipped.
     */
    private val calendarManager: CalendarManager?
        get() = App.getInstance().userComponent?.calendarManager()

    private val drawerWarningHandler: IfDrawerWarningHandler = DrawerWarningHandler()

    val canPopBack: Boolean
        get() = uiState.value.displayState.canPopBack

    /**
     * Day and agenda views show the small month calendar above their list; month view is one.
     */
    val hasSmallCalendar: Boolean
        get() = !isMonthViewDisplaying()

    init {
        // A null info means the login status changed; the quota warning shown so far is kept.
        drawerWarningHandler.setWarningCallback { info ->
            if (info != null) {
                updateUiState { copy(hasWarning = info.isWarning) }
            }
        }
        drawerWarningHandler.subscribeWarningStatus()
        dispatch(CalendarDrawerIntent.GetCurrentState)
    }

    fun isMonthViewDisplaying(): Boolean = uiState.value.displayState.currentMode == CalendarDisplayMode.MONTH_VIEW

    fun dispatch(intent: CalendarDrawerIntent) {
        when (intent) {
            CalendarDrawerIntent.GetCurrentState -> updateUiState {
                copy(
                    calendarItemList = calendarManager?.calendarDisplayList ?: calendarItemList,
                    eventFilterItemList = getEventFilterItemList()
                )
            }
            is CalendarDrawerIntent.ClickEventFilter -> {
                when (intent.eventFilterType) {
                    EventFilterType.SHOW_HIDDEN_EVENT ->
                        CalendarPreferenceUtils.showCalendarHiddenEvent = !CalendarPreferenceUtils.showCalendarHiddenEvent
                    EventFilterType.SHOW_DECLINED_EVENT ->
                        CalendarPreferenceUtils.showCalendarDeclinedEvent = !CalendarPreferenceUtils.showCalendarDeclinedEvent
                }
                updateUiState { copy(eventFilterItemList = getEventFilterItemList()) }
            }
            is CalendarDrawerIntent.SetCalendarState -> setCalendarState(intent.originalCalId, intent.show)
            is CalendarDrawerIntent.SetDisplayMode -> {
                CalendarPreferenceUtils.setCalendarDisplayMode(intent.displayMode)
                updateUiState {
                    // Only a mode change that may be popped remembers the mode it replaces.
                    val previousMode = if (intent.canPopBack) displayState.currentMode else null
                    copy(
                        displayState = CalendarDisplayState(intent.displayMode, previousMode),
                        uiStateEventList = uiStateEventList + CalendarDrawerUiStateEvent.CloseDrawer
                    )
                }
            }
            CalendarDrawerIntent.PopBack -> {
                val previousMode = uiState.value.displayState.previousMode ?: return
                CalendarPreferenceUtils.setCalendarDisplayMode(previousMode)
                updateUiState { copy(displayState = CalendarDisplayState(previousMode)) }
            }
            CalendarDrawerIntent.ClickAccount -> updateUiState {
                copy(uiStateEventList = uiStateEventList + CalendarDrawerUiStateEvent.NavigateAccount)
            }
            CalendarDrawerIntent.ClickSetting -> updateUiState {
                copy(uiStateEventList = uiStateEventList + CalendarDrawerUiStateEvent.NavigateSetting)
            }
        }
    }

    /**
     * Makes the calendar shown (for opening one of its events). Returns false when there is no
     * user or the calendar is unknown.
     */
    fun setCalendarAsShow(originalCalId: String): Boolean {
        val manager = calendarManager ?: return false
        if (manager.getCalendarItem(originalCalId) == null) {
            return false
        }
        if (!manager.isCalendarShow(originalCalId)) {
            setCalendarState(originalCalId, true)
        }
        return true
    }

    fun eventConsumed(id: Long) {
        updateUiState {
            copy(uiStateEventList = uiStateEventList.filterNot { it.id == id })
        }
    }

    private fun setCalendarState(originalCalId: String, show: Boolean) {
        val manager = calendarManager ?: return
        manager.updateCalendarState(originalCalId, show)
        updateUiState { copy(calendarItemList = manager.calendarDisplayList) }
    }

    private fun getEventFilterItemList(): List<EventFilterItem> = EventFilterType.entries.map {
        val isApply = when (it) {
            EventFilterType.SHOW_HIDDEN_EVENT -> CalendarPreferenceUtils.showCalendarHiddenEvent
            EventFilterType.SHOW_DECLINED_EVENT -> CalendarPreferenceUtils.showCalendarDeclinedEvent
        }
        EventFilterItem(it, isApply)
    }

    private fun updateUiState(update: CalendarDrawerUiState.() -> CalendarDrawerUiState) {
        _uiState.update { it.update() }
    }

    override fun onCleared() {
        drawerWarningHandler.disposeWarningStatus()
        super.onCleared()
    }
}
