/*
 * Pairs a calendar event filter type with whether it is applied.
 */
package com.zalvono.dsmail.viewmodel

data class EventFilterItem(
    val eventFilterType: EventFilterType,
    val isApply: Boolean
)
