/*
 * Formats byte counts as unit strings through one shared private formatter, finds the first
 * non-quote character of a string, and prefixes text with a colored dot span.
 */
package com.zalvono.dsmail.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import com.zalvono.dsmail.widget.span.ColorDotSpan
import java.util.Locale
import kotlin.math.floor

object StringUtil {

    /**
     * Divides by 1024 before formatting, so 2048 renders as 2 in the first unit of units.
     */
    internal fun byteToUnitStringStartFromKb(bytes: Long, units: KbUnits = KbUnits.kbToGb): String {
        return (bytes.toDouble() / 1024).sizeToUnitString(units)
    }

    @JvmStatic
    @JvmOverloads
    fun byteToUnitString(bytes: Long, units: ByteUnits = ByteUnits.byteToGb, precision: Int = 2): String {
        return bytes.toDouble().sizeToUnitString(units, precision)
    }

    private fun Double.sizeToUnitString(
        units: SizeUnits,
        precision: Int = 2,
        unitSpace: Boolean = true,
        locale: Locale = Locale.getDefault()
    ): String {
        require(precision >= 0) { "parameter `precision` must >= 0" }

        var result = ""
        val spaceStr = if (unitSpace) " " else ""
        // Negative input is clamped to zero.
        var size = this.coerceAtLeast(0.0)

        // Each pass formats in the current unit, then stops below 1024 or divides and moves on;
        // e.g. 1536 yields 1.5 in the second unit, printed as 1.50. If units run out the last
        // string stays, and empty units return an empty string.
        for (unit in units) {
            // only keep precision for non-integer
            val fractionDigits = if (size == floor(size)) 0 else precision
            result = String.format(locale, "%.${fractionDigits}f%s%s", size, spaceStr, unit)
            if (size < 1024) {
                break
            } else {
                size /= 1024
            }
        }

        return result
    }

    @JvmStatic
    fun getFirstNonQuoteIndex(input: String): Int? {
        // Returns null for an empty or all-quote string; "''ab" gives 2.
        input.forEachIndexed { index, char ->
            if (char != '\'') {
                return index
            }
        }
        return null
    }

    fun getStringWithPrefixColorDot(
        context: Context,
        text: String,
        color: Int,
        dotSize: Float = 8F,
        dotMargin: Float = 8F
    ): SpannableString {

        val colorDotSpan = ColorDotSpan(context, color, dotSize, dotMargin)
        // The leading space is the placeholder character the span covers at 0..1.
        val spannableString = SpannableString(" $text")
        spannableString.setSpan(colorDotSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }
}
