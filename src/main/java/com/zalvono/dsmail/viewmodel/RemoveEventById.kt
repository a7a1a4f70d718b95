/*
 * Removes every queued event whose id equals the given one, duplicates included; an id with no
 * match leaves the events unchanged.
 */
package com.zalvono.dsmail.viewmodel

internal class RemoveEventById(
    private val id: Long,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState) =
        previousUiState.copy(
            uiStateEventList = previousUiState.uiStateEventList.filterNot {
                it.id == id
            },
        )
}
