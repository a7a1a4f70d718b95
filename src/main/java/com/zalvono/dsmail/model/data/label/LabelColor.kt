/*
 * Pairs a background and a foreground color as RGB ints. Equality and hashing cover both values,
 * so two instances with the same pair are interchangeable as map keys. The companion holds a fixed
 * palette of preset pairs and the all-labels background constant, and the text getters format a
 * color as six uppercase hex digits.
 */
package com.zalvono.dsmail.model.data.label

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

class LabelColor(val bgColor: Int, val fgColor: Int) {

    companion object {
        /**
         * JvmField exposes the list to Java callers as a plain static field, with no getter.
         */
        @JvmField
        val PREDEFINED_COLOR_LIST = listOf<LabelColor>(
            LabelColor(0xDCE1E6, 0x50555A),
            LabelColor(0xA0A5AA, 0xFFFFFF),
            LabelColor(0x64696E, 0xFFFFFF),
            LabelColor(0xFFCCCC, 0xC73232),
            LabelColor(0xFA8282, 0xFFFFFF),
            LabelColor(0xE04343, 0xFFFFFF),
            LabelColor(0xFFD9B2, 0xBF6000),
            LabelColor(0xFA9C3E, 0xFFFFFF),
            LabelColor(0xE67300, 0xFFFFFF),
            LabelColor(0xFFEC8C, 0x997F00),
            LabelColor(0xF2CA00, 0xFFFFFF),
            LabelColor(0xCCAA00, 0xFFFFFF),
            LabelColor(0xDDF29D, 0x567300),
            LabelColor(0x94BF13, 0xFFFFFF),
            LabelColor(0x739900, 0xFFFFFF),
            LabelColor(0xC4F5D4, 0x007326),
            LabelColor(0x4DBF73, 0xFFFFFF),
            LabelColor(0x009933, 0xFFFFFF),
            LabelColor(0xC2F2F2, 0x007373),
            LabelColor(0x1DBFBF, 0xFFFFFF),
            LabelColor(0x009999, 0xFFFFFF),
            LabelColor(0xC8EDFA, 0x007399),
            LabelColor(0x24BFF2, 0xFFFFFF),
            LabelColor(0x008FBF, 0xFFFFFF),
            LabelColor(0xCCE6FF, 0x0059B3),
            LabelColor(0x499DF2, 0xFFFFFF),
            LabelColor(0x1470CC, 0xFFFFFF),
            LabelColor(0xE2D9FF, 0x5536B3),
            LabelColor(0xA18AE6, 0xFFFFFF),
            LabelColor(0x7052CC, 0xFFFFFF),
            LabelColor(0xFFD9F2, 0xB32483),
            LabelColor(0xE67EC3, 0xFFFFFF),
            LabelColor(0xCC3D9C, 0xFFFFFF),
            LabelColor(0xFFC0D2, 0xA12A62),
            LabelColor(0xF56496, 0xFFFFFF),
            LabelColor(0xC81466, 0xFFFFFF),
        )

        /**
         * Unlike the palette entries, this value sets the top byte to FF. The literal is a Long in
         * Kotlin because it exceeds Int max, so toInt wraps it into a negative Int.
         */
        const val ALL_LABEL_BG_COLOR = 0xFF3A3C3E.toInt()
    }

    fun getBgColorText(): String {
        // Masking drops any top byte, so 0xFF3A3C3E formats as "3A3C3E". Zero padding turns 0xF
        // into "00000F".
        return String.format("%06X", (bgColor and 0xFFFFFF))
    }

    fun getFgColorText(): String {
        return String.format("%06X", (fgColor and 0xFFFFFF))
    }

    override fun equals(other: Any?): Boolean {
        if (other !is LabelColor) {
            return false
        }
        return EqualsBuilder()
            .append(bgColor, other.bgColor)
            .append(fgColor, other.fgColor)
            .isEquals()
    }

    override fun hashCode(): Int {
        return HashCodeBuilder()
            .append(bgColor)
            .append(fgColor)
            .toHashCode()
    }
}
