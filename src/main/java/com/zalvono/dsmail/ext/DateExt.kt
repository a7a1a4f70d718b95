/*
 * Converts a Date to a LocalDate in the device's default time zone.
 */
package com.zalvono.dsmail.ext

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date

fun Date.toLocalDate(): LocalDate =
    LocalDateTime.ofInstant(toInstant(), ZoneId.systemDefault()).toLocalDate()
