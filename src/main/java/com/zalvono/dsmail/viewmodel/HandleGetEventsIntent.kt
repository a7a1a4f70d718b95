/*
 * Fetches remote events for a date range and then ends the refresh state. The bounds are widened
 * to whole days, so 3 May to 5 May becomes 00:00 on 3 May through 23:59:59.999999999 on 5 May.
 */
package com.zalvono.dsmail.viewmodel

import android.util.Range
import java.time.LocalDate
import java.time.LocalTime

internal suspend fun BaseEventsViewModel.handleGetEventsIntent(
    queryRange: Range<LocalDate>,
    localEventsInQueryRange: List<CalendarEventViewState>
) {
    val queryStartDateTime = queryRange.lower.atTime(LocalTime.MIN)
    val queryEndDateTime = queryRange.upper.atTime(LocalTime.MAX)

    // Fetch the remote events covering the whole days of the query range
    fetchRemoteEventList(
        localEventsInQueryRange,
        queryStartDateTime,
        queryEndDateTime,
        getFetchApproachesForGetEvents()
    )

    // Runs only after fetchRemoteEventList returns.
    updateUiState(HandleGetEventsResetUpdate)
}
