package com.zalvono.dsmail.model.calendar.data

interface IfExtraInfoFromDateTimeTable {

	val epochSecondStart: Long

	val epochSecondEnd: Long

	val repeatIndex: Long

	companion object {
		/**
		 * The repeat index value meaning no repetition.
		 */
		const val REPEAT_INDEX_NONE = 0L
	}

	/**
	 * Copies start time, end time and repeat index of this date-time record onto [calendarEvent].
	 */
	fun patchToEvent(calendarEvent: CalendarEvent): CalendarEvent {
		// Returns a new event. The given one is unchanged and every other field keeps its value.
		return calendarEvent.copy(
			epochSecondStart = this.epochSecondStart,
			epochSecondEnd = this.epochSecondEnd,
			repeatIndex = this.repeatIndex
		)
	}

}
