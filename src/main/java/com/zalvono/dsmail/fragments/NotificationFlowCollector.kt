/*
 * Forwards the notifySettings list of every incoming edit UI state to the downstream collector,
 * suspending until downstream has handled it.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.FlowCollector

class NotificationFlowCollector(private val downstream: FlowCollector<List<CalendarNotifySetting>>) :
    FlowCollector<CalendarEventEditUiState> {
    override suspend fun emit(value: CalendarEventEditUiState) {
        downstream.emit(value.notifySettings)
    }
}
