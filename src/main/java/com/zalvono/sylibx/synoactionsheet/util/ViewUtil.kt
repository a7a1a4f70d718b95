package com.zalvono.sylibx.synoactionsheet.util

import android.content.Context
import android.util.TypedValue

internal object ViewUtil {
    /**
     * Converts a dp value to whole pixels of this display (rounded).
     */
    fun toPixel(dp: Float, context: Context): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics))
}
