/*
 * Centres the image span on the text line. getSize stretches the line's font metrics so the line
 * is tall enough for the image centred on the text. draw then shifts the canvas so the drawable
 * sits midway between the line's top and bottom.
 */
package com.zalvono.dsmail.widget.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/**
 * An [ImageSpan] of a bitmap that is centred vertically on the text line instead of sitting on the
 * baseline.
 */
class CenteredImageSpan(context: Context, bitmap: Bitmap) : ImageSpan(context, bitmap) {

    /**
     * The width reported is the bounds' right edge, which equals the drawable width only when its
     * bounds start at 0.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val fontMetrics = paint.fontMetricsInt
            val fontHeight = fontMetrics.descent - fontMetrics.ascent
            val drawableHeight = rect.bottom - rect.top
            val centerY = fontMetrics.ascent + fontHeight / 2
            // For example, ascent -40 and descent 10 give a font height of 50 and a centre of -15;
            // a 30 px image then sets ascent to -30 and descent to 0.
            fm.ascent = centerY - drawableHeight / 2
            fm.top = fm.ascent
            fm.descent = centerY + drawableHeight / 2
            fm.bottom = fm.descent
        }
        // The image's bounds.right is returned as the span's width, so text after it starts at the
        // image's right edge.
        return rect.right
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val drawable = drawable
        canvas.save()
        // For example, top 0, bottom 60 and an image 30 tall give an offset of 15, so 15 px remain
        // above and below.
        val transY = (top + bottom - drawable.bounds.bottom) / 2
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
