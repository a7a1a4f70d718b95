/*
 * Pairs a time-zone id string with its offset description text.
 */
package com.zalvono.dsmail.viewmodel

data class TimeZoneItem(
    val id: String,
    val offsetDescription: String
)
