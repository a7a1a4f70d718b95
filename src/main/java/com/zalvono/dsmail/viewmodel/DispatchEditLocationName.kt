/*
 * Reducer that sets the location to a copy of the constructor's location with only the name
 * replaced. The location held in state is not read, so its other fields come from that argument.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation

internal class DispatchEditLocationName(
    private val currentLocation: CalendarEventLocation,
    private val newLocationName: String,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            location = currentLocation.copy(
                name = newLocationName
            )
        )
    }
}
