/*
 * Draws a four-quarter color icon: the setters turn up to four colors into exactly four opaque
 * fill paints, and onDraw splits the padded content area at its center and fills each quarter with
 * one paint. onDraw reads all four paint slots, which are filled once either setter has run.
 */
package com.zalvono.dsmail.widget.label

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.zalvono.dsmail.util.ColorUtil

class LabelIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val REQUIRED_PAINT_COUNT = 4

        private const val PAINT_INDEX_LEFT_TOP = 0
        private const val PAINT_INDEX_RIGHT_TOP = 1
        private const val PAINT_INDEX_LEFT_BOTTOM = 2
        private const val PAINT_INDEX_RIGHT_BOTTOM = 3
    }

    // valid paint from index 0 to REQUIRED_PAINT_COUNT - 1
    private val drawingPaintList = ArrayList<Paint>()

    /**
     * Kept as fields and reset on every draw, so onDraw creates no new Rect; range is the area
     * inside the padding.
     */
    private val range = Rect()
    private val rectLT = Rect()
    private val rectRT = Rect()
    private val rectLB = Rect()
    private val rectRB = Rect()

    fun setLabelColor(color: Int) {
        setMultiLabelColor(listOf(color))
    }

    fun setMultiLabelColor(colors: List<Int>) {
        val defaultColor = 0xFF3A3C3E.toInt()
        val colorTemp = colors.takeIf { it.isNotEmpty() } ?: listOf(defaultColor)

        // Only the first four colors are used and any more are dropped; alpha is set after color,
        // so any alpha in a passed color is replaced.
        val paintList = colorTemp.take(PAINT_INDEX_RIGHT_BOTTOM + 1).map { color ->
            Paint().apply {
                style = Paint.Style.FILL
                this.color = color
                alpha = ColorUtil.ALPHA_OPAQUE
            }
        }

        val paintListLen = paintList.size

        drawingPaintList.clear()
        // Slots repeat the paints cyclically: colors A,B give A,B,A,B, so the left quarters share
        // A; A,B,C give A,B,C,A; one color fills all four.
        for (index in 0 until REQUIRED_PAINT_COUNT) {
            drawingPaintList.add(paintList[index % paintListLen])
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        range.set(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)

        // centerX halves with integers, so a width of 21 without padding splits at 10.
        rectLT.set(range.left, range.top, range.centerX(), range.centerY())
        rectRT.set(range.centerX(), range.top, range.right, range.centerY())
        rectLB.set(range.left, range.centerY(), range.centerX(), range.bottom)
        rectRB.set(range.centerX(), range.centerY(), range.right, range.bottom)

        canvas.drawRect(rectLT, drawingPaintList[PAINT_INDEX_LEFT_TOP])
        canvas.drawRect(rectRT, drawingPaintList[PAINT_INDEX_RIGHT_TOP])
        canvas.drawRect(rectLB, drawingPaintList[PAINT_INDEX_LEFT_BOTTOM])
        canvas.drawRect(rectRB, drawingPaintList[PAINT_INDEX_RIGHT_BOTTOM])
    }
}
