/*
 * Draws each day cell of a library MonthView. The day number is centred in the cell, a filled
 * circle sits behind the selected day and behind today, and a small dot near the cell bottom marks
 * days that have a scheme. Sizes come from dp constants converted to pixels. Colours come from the
 * library's paints plus one extra paint for today's circle.
 */
package com.zalvono.dsmail.widget.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import androidx.core.content.ContextCompat

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.ViewUtilities

class MailPlusMonthView(context: Context) : MonthView(context) {
    private val curDayCirclePaint = Paint().apply {
        this.isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.AC4)
    }
    private val circleRadius = ViewUtilities.convertDpToPixel(CIRCLE_RADIUS, context)
    private val pointRadius = ViewUtilities.convertDpToPixel(POINT_RADIUS, context)
    private val pointBottomMargin = ViewUtilities.convertDpToPixel(POINT_BOTTOM_MARGIN, context)

    init {
        // Turns off fake bold on the three day-number paints, so every day number is drawn at
        // normal weight.
        mCurDayTextPaint.isFakeBoldText = false
        mCurMonthTextPaint.isFakeBoldText = false
        mOtherMonthTextPaint.isFakeBoldText = false
    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {
        drawDateCircleBackground(canvas, x, y, mSelectedPaint)
        // Returning true lets the library still call onDrawScheme for a selected cell, so its dot
        // is drawn over the circle.
        return true
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        // Dots on days outside the current month reuse the other-month text paint, so they take
        // that colour.
        val paint = if (calendar.isCurrentMonth) mSchemePaint else mOtherMonthTextPaint
        drawSchemeDot(canvas, x, y, paint)
    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val baselineY = mTextBaseLine + y

        if (calendar.isCurrentDay) {
            // Today's circle is drawn before its number so the text sits on top. Its dot uses the
            // current-day text paint so it stays visible against the circle.
            drawDateCircleBackground(canvas, x, y, curDayCirclePaint)
            if (hasScheme) {
                drawSchemeDot(canvas, x, y, mCurDayTextPaint)
            }
        }

        // Today is checked first, so today's number always uses mCurDayTextPaint, even when it is
        // also in the current month.
        val paint = when {
            calendar.isCurrentDay -> mCurDayTextPaint
            calendar.isCurrentMonth -> mCurMonthTextPaint
            else -> mOtherMonthTextPaint
        }
        canvas.drawText(calendar.day.toString(), centerX(x), baselineY, paint)
    }

    private fun drawSchemeDot(canvas: Canvas, x: Int, y: Int, paint: Paint) {
        // The dot's centre sits pointBottomMargin plus half its radius above the cell bottom. For
        // example, at density 2 the margin is 20 px and the radius 4 px, so with y 0 and an item
        // height of 100 the centre is at 100-20-2 = 78.
        canvas.drawCircle(
            centerX(x),
            y + mItemHeight - pointBottomMargin - pointRadius / 2,
            pointRadius,
            paint
        )
    }

    private fun drawDateCircleBackground(canvas: Canvas, x: Int, y: Int, paint: Paint) {
        canvas.drawCircle(centerX(x), centerY(y), circleRadius, paint)
    }

    private fun centerX(x: Int) = x + mItemWidth.toFloat() / 2

    private fun centerY(y: Int) = y + mItemHeight.toFloat() / 2

    companion object {
        private const val POINT_BOTTOM_MARGIN = 10f
        private const val POINT_RADIUS = 2f
        private const val CIRCLE_RADIUS = 18f
    }
}
