/*
 * Immutable record implementing IfCalendarDateTimeDbInfo for one occurrence, with its start and
 * end times in epoch seconds.
 */
package com.zalvono.dsmail.model.calendar.data

data class CalendarDateTimeDbInfo(
    override val identifyKey: String,
    override val id: Long,
    override val recurrenceId: String,
    override val epochSecondStart: Long,
    override val epochSecondEnd: Long,
    override val repeatIndex: Long,
) : IfCalendarDateTimeDbInfo
