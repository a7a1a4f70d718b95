/*
 * Lets subclasses supply an ordered unit-name list, iterable directly.
 */
package com.zalvono.dsmail.util

abstract class SizeUnits : Iterable<String> {
    internal abstract val units: List<String>

    override fun iterator() = units.iterator()
}
