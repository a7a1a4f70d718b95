/*
 * Builds a string key for one date-time record of an event, joining id, start second and
 * recurrence id with underscores.
 */
package com.zalvono.dsmail.model.calendar.data

interface IfCalendarDateTimeDbInfo : IfCalendarDateTimeIdentify, IfExtraInfoFromDateTimeTable {

	val identifyKey: String

	companion object {
		const val IDENTIFY_KEY_FORMAT = "%s_%s_%s"
		fun getIdentifyKey(
			id: Long, recurrenceId: String,
			epochSecondStart: Long,
			isRepeat: Boolean
		): String {
			// The start second appears only for repeats: id 5, start 100, recurrence r gives
			// 5_100_r.
			return String.format(
				IDENTIFY_KEY_FORMAT,
				id,
				if (isRepeat) epochSecondStart.toString() else "",
				recurrenceId
			)
		}

	}
}
