package com.zalvono.dsmail.widget.span

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import android.util.TypedValue
import androidx.annotation.ColorInt

/**
 * Replaces the text it covers with a filled dot of [color], [dotSizeDp] wide, followed by a gap of
 * [dotMarginDp]; the dot is centred on the text line.
 */
class ColorDotSpan(
    context: Context,
    @ColorInt private val color: Int,
    dotSizeDp: Float,
    dotMarginDp: Float
) : ReplacementSpan() {

    private val dotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotSizeDp, context.resources.displayMetrics)
    private val dotMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotMarginDp, context.resources.displayMetrics)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return (dotSize + dotMargin).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val oldColor = paint.color
        val oldStyle = paint.style
        paint.color = color
        paint.style = Paint.Style.FILL
        val radius = dotSize / 2
        canvas.drawCircle(x + radius, (top + bottom) / 2f, radius, paint)
        paint.color = oldColor
        paint.style = oldStyle
    }
}
