/*
 * Holds a list of integer event indices alongside the month view's display entries.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.widget.calendar.MailPlusFullMonthView

data class SingleDayDisplayInfo(
    val eventIndexRecord: List<Int>,
    val monthViewDisplayInfoList: List<MailPlusFullMonthView.MonthViewDisplayInfo>
)
