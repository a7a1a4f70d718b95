/*
 * Immutable pair of a border width and a color, both plain ints.
 */
package com.zalvono.dsmail.model.calendar.data

data class Border(
    val width: Int,
    val color: Int
)
