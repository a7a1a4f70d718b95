/*
 * Holds a parsed date range built from a DateVo: all-day when no time was given, a start that
 * falls back to the current date without minutes, and an optional end.
 */
package com.zalvono.dsmail.model.editor

import com.zalvono.dsmail.util.time.DateUtilities
import java.util.Date

data class ParseDateResult(val isAllDay: Boolean, val dateStart: Date, val dateEnd: Date?, val useDefaultDate: Boolean) {
    constructor(dateVo: DateVo) : this(
            !dateVo.isTimeDefined,
            TextDateParser.getDate(dateVo.dataStart) ?: DateUtilities.currentDateWithoutMinutes,
            TextDateParser.getDate(dateVo.dataEnd),
            dateVo.useDefaultDate
    )
}
