/*
 * Exposes the notifySettings list of each edit UI state as a flow. Each collect wraps the caller's
 * collector in a NotificationFlowCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotificationFlow(private val flow: Flow<CalendarEventEditUiState>) : Flow<List<CalendarNotifySetting>> {

    override suspend fun collect(collector: FlowCollector<List<CalendarNotifySetting>>) {
        flow.collect(NotificationFlowCollector(collector))
    }
}
