package com.zalvono.dsmail.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import com.zalvono.dsmail.R
import java.util.Locale

object ViewUtilities {

    /**
     * Screens at least this many dp wide may show two panes and rotate freely.
     */
    private const val WIDE_SCREEN_WIDTH_DP = 600

    @JvmStatic
    fun convertDpToPixel(dp: Float, context: Context): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    @JvmStatic
    fun convertSpToPixel(sp: Float, context: Context): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
    }

    /**
     * Tablet layouts: the large_screen flag of the resource qualifiers.
     */
    @JvmStatic
    fun isLargeScreen(resources: Resources): Boolean {
        return resources.getBoolean(R.bool.large_screen)
    }

    /**
     * Whether the current window width is wide enough for a tablet layout, in either orientation.
     */
    @JvmStatic
    fun isWideScreen(resources: Resources): Boolean {
        return resources.configuration.screenWidthDp >= WIDE_SCREEN_WIDTH_DP
    }

    /**
     * A round avatar in the given colour showing the first letter of the name (upper case); an
     * empty or missing name gives a plain circle.
     */
    @JvmStatic
    fun getNameDrawable(name: String?, color: Int): Drawable {
        val initial = name?.trim()?.firstOrNull()?.toString()?.uppercase(Locale.getDefault()).orEmpty()
        return NameDrawable(initial, color)
    }

    private class NameDrawable(private val text: String, color: Int) : Drawable() {

        private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = android.graphics.Color.WHITE
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            val bounds = bounds
            val radius = minOf(bounds.width(), bounds.height()) / 2f
            val cx = bounds.exactCenterX()
            val cy = bounds.exactCenterY()
            canvas.drawCircle(cx, cy, radius, circlePaint)
            if (text.isNotEmpty()) {
                textPaint.textSize = radius
                val baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2
                canvas.drawText(text, cx, baseline, textPaint)
            }
        }

        override fun setAlpha(alpha: Int) {
            circlePaint.alpha = alpha
            textPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            circlePaint.colorFilter = colorFilter
            textPaint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
