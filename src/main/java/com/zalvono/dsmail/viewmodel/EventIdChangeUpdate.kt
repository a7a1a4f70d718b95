package com.zalvono.dsmail.viewmodel

/**
 * Removes [toBeRemovedViewStates] from the view states of the [uiState] and, when [newId] is set,
 * adds them again with [newId] as their identifier.
 */
internal class EventIdChangeUpdate(
    private val toBeRemovedViewStates: List<CalendarEventViewState>,
    private val newId: Long?
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        // Removal goes by equality, so every view state equal to one given goes, duplicates
        // included; the re-added copies land at the list's end.
        val newUiEventList = uiState.calendarViewStates.minus(toBeRemovedViewStates.toSet())
        val addEvents = if (newId == null) {
            emptyList()
        } else {
            toBeRemovedViewStates.map {
                it.copy(id = newId)
            }
        }
        return uiState.copy(calendarViewStates = newUiEventList.plus(addEvents))
    }
}
