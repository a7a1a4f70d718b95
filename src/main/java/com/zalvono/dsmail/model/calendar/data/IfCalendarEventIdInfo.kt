/*
 * Identifies an event by id and recurrence id, with a placeholder recurrence id for URIs.
 */
package com.zalvono.dsmail.model.calendar.data

interface IfCalendarEventIdInfo {

	val id: Long

	val recurrenceId: String

	val recurrenceIdForUri: String
		get() = recurrenceId.ifEmpty { "recurrence_id_empty" }

	override fun equals(other: Any?): Boolean

	override fun hashCode(): Int

}
