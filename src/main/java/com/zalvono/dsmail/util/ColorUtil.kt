/*
 * Applies a fractional alpha to a raw color or a color resource, and can flatten that translucent
 * color onto a background to get an opaque result.
 */
package com.zalvono.dsmail.util

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

object ColorUtil {
    const val ALPHA_OPAQUE = 255
    const val WHITE_COLOR_WITHOUT_ALPHA = 0x00ffffff

    private const val MAX_ALPHA_VALUE = 255

    fun generateOpaqueColorWithAlpha(color: Int, backgroundColor: Int, alpha: Double): Int = ColorUtils.compositeColors(
        getColorWithAlpha(color, alpha),
        backgroundColor)

    fun getColorWithAlpha(context: Context, colorResId: Int, alpha: Double): Int = getColorWithAlpha(ContextCompat.getColor(context, colorResId), alpha)

    /**
     * Scales alpha from 0..1 to 0..255 with rounding, e.g. 0.5 gives 127.5, which becomes 128.
     */
    private fun getColorWithAlpha(color: Int, alpha: Double): Int = ColorUtils.setAlphaComponent(color, (alpha * MAX_ALPHA_VALUE).roundToInt())

}
