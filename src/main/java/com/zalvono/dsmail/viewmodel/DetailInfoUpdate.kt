/*
 * A state reducer that swaps in the given detail info and leaves the event list and every other
 * field as they were.
 */
package com.zalvono.dsmail.viewmodel

internal class DetailInfoUpdate(
    private val detailInfo: CalendarEventDetailInfo,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(oldState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return oldState.copy(
            calendarEventDetailInfo = detailInfo,
        )
    }
}
