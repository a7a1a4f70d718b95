/*
 * Reuses byteUnits' unit names minus the first entry, so the smallest unit is the one after it.
 */
package com.zalvono.dsmail.util

internal class KbUnits(private val byteUnits: ByteUnits) : SizeUnits() {

    override val units: List<String>
        get() = byteUnits.units.subList(1, byteUnits.units.size)

    companion object {
        val kbToGb = KbUnits(ByteUnits.byteToGb)
    }
}
