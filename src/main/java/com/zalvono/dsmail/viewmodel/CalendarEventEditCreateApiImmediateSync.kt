/*
 * Sync-completion callback with the same two-argument shape as the edit sync callback, which
 * ignores both arguments.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.sync.CalendarSyncResult
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync

internal object CalendarEventEditCreateApiImmediateSync :
    (CalendarSyncResult, ImmediateCalendarSync) -> Unit {
    override fun invoke(result: CalendarSyncResult, sync: ImmediateCalendarSync) {
        // no-op
    }
}
