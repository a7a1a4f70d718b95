/*
 * User actions for the time-zone chooser: the filter text changed, or a zone item was tapped.
 */
package com.zalvono.dsmail.viewmodel

sealed class ChooseCalendarTimeZoneIntent {
    data class InputChanged(val input: String): ChooseCalendarTimeZoneIntent()
    data class ZoneItemClicked(val zoneItem: TimeZoneItem): ChooseCalendarTimeZoneIntent()
}
