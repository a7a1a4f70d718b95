/*
 * Draws a month grid for the haibin calendar library's MonthView. It draws divider lines, a day
 * number in each cell with a filled circle for today, stacked event bars that can span several day
 * columns, a "+N" overflow label and an optional week-number column in the left padding. Each
 * onDraw clears the hit-test lists and rebuilds moreMap from the day schemes before the base pass
 * invokes the onDraw* hooks. Those hooks read moreMap and record every drawn bar and day
 * rectangle. Touch handling hit-tests those recorded rectangles, so taps resolve against the
 * latest draw, and it reports normal or long clicks to the listener set with
 * setCustomClickListener.
 */
package com.zalvono.dsmail.widget.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.weekOfYear
import com.zalvono.dsmail.model.calendar.data.Border
import com.zalvono.dsmail.model.calendar.data.EventDisplayInfo
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import java.io.Serializable
import java.time.LocalDate
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Calendar MonthView
 */
class MailPlusFullMonthView : MonthView {

    /**
     * The *_PX sizes and MOVE_THRESHOLD are raw pixels with no density scaling, and
     * LONG_CLICK_MILL_SEC is the long-press delay in milliseconds.
     */
    companion object {
        private const val MAX_TEXT_SIZE_PX = 48f

        private const val CIRCLE_SIZE_MULTIPLIER = 1.2f
        private const val EVENT_MARGIN_TOP_PX = 6f
        private const val EVENT_MARGIN_START_PX = 6f
        private const val EVENT_MARGIN_END_PX = 9f
        private const val WEEK_MARGIN_END_PX = 12f
        private const val EVENT_PADDING_VERTICAL_PX = 6f
        private const val EVENT_PADDING_HORIZONTAL_PX = 12f
        private const val DAY_MARGIN_VERTICAL_PX = 9f
        private const val DIVIDER_WIDTH_PX = 1f
        private const val RECT_RADIUS = 8f
        private const val LONG_CLICK_MILL_SEC = 750L
        private const val MOVE_THRESHOLD = 10

        /**
         * Number of day columns: the grid width is split by it, and mItems is cut into week rows
         * of this size.
         */
        private const val WEEK_SIZE = 7
    }

    /**
     * Event Type
     */
    enum class EventType {
        /**
         * Which part of a bar a segment shows. Full has both ends, Head keeps its left end, Tail
         * keeps its right end and Body has neither. This choice drives the rounded corners, the
         * margins and which edges keep the border.
         */
        Full, Head, Body, Tail
    }

    /**
     * One bar segment carried in a Calendar.Scheme obj. eventIndex is the vertical slot, where 0
     * sits just under the day number. dateSizeForDraw is how many day columns the segment spans
     * from its cell, and displayId is what an event click reports.
     */
    data class MonthViewDisplayInfo(
        val type: EventType,
        val eventDisplayInfo: EventDisplayInfo,
        val eventIndex: Int,
        val displayId: String,
        val dateSizeForDraw: Int = 1
    ) : Serializable {
        companion object {
            /**
             * Set explicitly so the serialized form does not rely on the computed default
             * identifier.
             */
            private const val serialVersionUID: Long = -1346266797569438382L
        }
    }

    /**
     * What a click resolved to: an event bar by displayId or a day by date, each tagged Normal or
     * Long. This view only produces Long for days.
     */
    sealed interface ClickTarget {
        data class Event(val displayId: String, val type: Type) : ClickTarget
        data class Day(val date: LocalDate, val type: Type) : ClickTarget
        interface Type {
            object Normal: Type
            object Long: Type
        }
    }

    private val eventMarginTop = EVENT_MARGIN_TOP_PX
    private val eventMarginStart = EVENT_MARGIN_START_PX
    private val eventMarginEnd = EVENT_MARGIN_END_PX
    private val weekMarginEnd = WEEK_MARGIN_END_PX
    private val eventPaddingVertical = EVENT_PADDING_VERTICAL_PX
    private val eventPaddingHorizontal = EVENT_PADDING_HORIZONTAL_PX
    private val dayMarginVertical = DAY_MARGIN_VERTICAL_PX

    /**
     * Sizes come from dimension resources but are capped at MAX_TEXT_SIZE_PX, so large resource
     * values never draw text above 48px.
     */
    private val dayTextSize = getMonthTextSize(R.dimen.lf9_text_size)
    private val eventTextSize = getMonthTextSize(R.dimen.lf10_text_size)
    private val countTextSize: Float = getMonthTextSize(R.dimen.lf10_text_size)
    private val weekNumberTextSize = getMonthTextSize(R.dimen.lf10_text_size)

    /**
     * Fill paint for bar backgrounds. Its color is reset for each bar, and it is reused as the
     * stroke that paints over a bar's open border edges.
     */
    private val eventRectPaint = Paint().apply {
        isAntiAlias = true
    }
    private val dayTextPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = dayTextSize
        textAlign = Paint.Align.CENTER
    }
    private val eventTextPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = eventTextSize
    }
    private val eventBorderPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }
    private val countTextPaint = TextPaint().apply {
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.LC2)
        textSize = countTextSize
        textAlign = Paint.Align.CENTER
    }
    private val weekNumberBgPaint = Paint().apply {
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.LC12)
    }
    private val weekNumberTextPaint = TextPaint().apply {
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.LC2)
        textSize = weekNumberTextSize
        textAlign = Paint.Align.CENTER
    }
    private val dividerPaint = Paint().apply {
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.LC9)
        strokeWidth = DIVIDER_WIDTH_PX
    }
    private val todayCirclePaint = Paint().apply {
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.AC4)
        style = Paint.Style.FILL
    }

    /**
     * Scratch rectangle reused for every bar, so it must not be stored directly.
     */
    private val eventRectF = RectF()
    private val currentMonthTextColor = ContextCompat.getColor(context, R.color.LC1)
    private val otherMonthTextColor = ContextCompat.getColor(context, R.color.AC103)
    private val todayTextColor = ContextCompat.getColor(context, R.color.LC4)

    /**
     * Hit regions refilled during each draw pass and cleared at the start of onDraw. Lookups take
     * the first rectangle that contains the point.
     */
    private val rectEventIdPairs = mutableListOf<Pair<RectF, String>>()
    private val rectDatePairs = mutableListOf<Pair<RectF, LocalDate>>()
    /**
     * Per-day count shown in the "+N" label. A day present here also has its last event slot
     * reserved for that label.
     */
    private val moreMap = mutableMapOf<Calendar, Int>()

    private var onClick: ((target: ClickTarget) -> Unit)? = null

    /**
     * Gesture state that lives between DOWN and UP/CANCEL: the pending long-press timer, the DOWN
     * point, whether the gesture can still be a click, and what was under the finger at DOWN.
     */
    private var longPressJob: Job? = null
    private var downX = 0f
    private var downY = 0f
    private var isClickValid = false
    private var availableEventId: String? = null
    private var availableDate: LocalDate? = null

    constructor(context: Context) : super(context)

    /**
     * Number of week rows the base class laid out for this month.
     */
    fun getLineCount(): Int {
        return mLineCount
    }

    /**
     * Height of one bar: the event font's full top-to-bottom box plus vertical padding on both
     * sides.
     */
    private fun getEventHeight(): Float {
        return eventTextPaint.fontMetrics.let {
            (it.bottom - it.top) + (eventPaddingVertical * 2)
        }
    }

    private fun getEventHeightWithMargin(): Float {
        return getEventHeight() + eventMarginTop
    }

    /**
     * Height of the day-number area: the font box scaled by CIRCLE_SIZE_MULTIPLIER, which also
     * serves as the diameter of today's circle.
     */
    private fun getDayTextHeight(): Float {
        return dayTextPaint.fontMetrics.let {
            (it.bottom - it.top) * CIRCLE_SIZE_MULTIPLIER
        }
    }

    private fun getDayCircleRadius(): Float {
        return getDayTextHeight() / 2
    }

    private fun getDayTextHeightWithMargin(): Float {
        return getDayTextHeight() + (dayMarginVertical * 2)
    }

    /**
     * Counts how many bars fit under the day number. Each bar takes its height plus
     * eventMarginTop, but the last bar needs no trailing gap, so one margin is added back before
     * dividing. For example, item 200, day area 60, bar 30 and margin 6 give (200-60+6)/36 = 4,
     * and 4 bars use 4*30+3*6 = 138 of the 140 px left. Short cells can give zero or a negative
     * count.
     */
    private fun getAvailableSpaceCount(): Int {
        val height = mItemHeight - getDayTextHeightWithMargin() + eventMarginTop
        return (height / getEventHeightWithMargin()).toInt()
    }

    /**
     * Width of one day column in whole pixels (integer division), excluding the left and right
     * calendar padding.
     */
    private fun getItemWidth(): Int {
        return (measuredWidth - calendarPaddingLeft - calendarPaddingRight) / WEEK_SIZE
    }

    /**
     * Read from preferences on every access, so a changed setting takes effect on the next draw.
     */
    private val showWeekNumber get() = PreferenceUtilities.getShowWeekNumber()

    fun setCustomClickListener(onClick: (target: ClickTarget) -> Unit) {
        this.onClick = onClick
    }

    /**
     * The hit lists are cleared and moreMap rebuilt before super.onDraw because the base pass
     * calls onDrawScheme and onDrawText, which read moreMap and refill the lists. Dividers are
     * drawn first so cell content paints over them, and the week-number column is drawn last, on
     * top.
     */
    override fun onDraw(canvas: Canvas) {
        rectEventIdPairs.clear()
        rectDatePairs.clear()
        updateMoreMap()
        drawDivider(canvas)
        super.onDraw(canvas)
        if (showWeekNumber) {
            drawWeekNumberView(canvas)
        }
    }

    private fun drawWeekNumberView(canvas: Canvas) {
        // The week column fills the left padding minus weekMarginEnd, and one rounded background
        // covers all rows.
        val x = calendarPaddingLeft - weekMarginEnd
        canvas.drawRoundRect(0f, 0f, x, mItemHeight.toFloat() * mLineCount, 8f, 8f, weekNumberBgPaint)
        // Row i is labelled with the week of the first of the month plus i weeks, using mMonth as
        // a 1-based month.
        var startDate = LocalDate.of(mYear, mMonth, 1)
        for (i in 0 until mLineCount) {
            val weekNum = startDate.weekOfYear().toString()
            // The baseline is shifted so the top of the week-number text lines up with the top of
            // that row's day-number text, even when their sizes differ.
            canvas.drawText(
                weekNum,
                x / 2,
                getDayBaselineY(mItemHeight * i.toFloat()) + dayTextPaint.fontMetrics.top - weekNumberTextPaint.fontMetrics.top,
                weekNumberTextPaint
            )
            startDate = startDate.plusWeeks(1)
        }
    }


    private fun drawDivider(canvas: Canvas) {
        val lineWith = dividerPaint.strokeWidth
        for (i in 0..<mLineCount) {
            val startX = calendarPaddingLeft.toFloat()
            val stopX = measuredWidth.toFloat()
            // Draws a line at each row's top, centred on the boundary. coerceAtLeast keeps row 0's
            // line, whose raw y is -w/2, inside the view. The lines start at calendarPaddingLeft
            // so they skip the week-number column.
            val y = (mItemHeight * i - lineWith / 2).coerceAtLeast(lineWith)
            canvas.drawLine(startX, y, stopX, y, dividerPaint)

        }
        // Six vertical lines, one on each inner column boundary, running the full view height.
        for (i in 1 ..< WEEK_SIZE) {
            val startY = 0f
            val stopY = measuredHeight.toFloat()
            val x = calendarPaddingLeft + (getItemWidth() * i) - lineWith / 2
            canvas.drawLine(x, startY, x, stopY, dividerPaint)
        }
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        // Only the bar list is used here, because the overflow record has already been folded into
        // moreMap.
        val (events) = getEventSchemesAndRecord(calendar)
        val moreCount = moreMap.getOrDefault(calendar, 0)
        // When a label is shown, its last slot is reserved, so one fewer bar is drawn. For
        // example, 4 slots with moreCount 3 draw only the bars with index 0..2.
        val maxEventCount =
            (getAvailableSpaceCount() - moreCount.coerceAtMost(1))

        drawEvents(events, canvas, maxEventCount, x, y)
        drawMore(moreCount, canvas, x, y)
    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val circleCenterY = getDayCircleCenterY(y.toFloat())
        // Today's circle is drawn before the number so the digits sit on top of it.
        if (calendar.isCurrentDay) {
            canvas.drawCircle(
                centerX(x),
                circleCenterY,
                getDayCircleRadius(),
                todayCirclePaint
            )
        }
        dayTextPaint.color = when {
            calendar.isCurrentDay -> todayTextColor
            calendar.isCurrentMonth -> currentMonthTextColor
            else -> otherMonthTextColor
        }
        // The whole cell becomes the day's tap region, recorded in the same pass that draws it.
        val rectF = RectF(
            x.toFloat(),
            y.toFloat(),
            x.toFloat() + getItemWidth(),
            y.toFloat() + mItemHeight
        )
        rectDatePairs.add(
            rectF to
                    LocalDate.of(
                        calendar.year,
                        calendar.month,
                        calendar.day
                    )
        )
        val dayBaselineY = getDayBaselineY(y.toFloat())
        canvas.drawText(calendar.day.toString(), centerX(x), dayBaselineY, dayTextPaint)
    }

    /**
     * Centres the digits vertically in the circle by placing the midpoint between ascent and
     * descent on the circle centre. For example, ascent -20 and descent 5 give an offset of 7.5,
     * so the glyph box spans the centre ±12.5.
     */
    private fun getDayBaselineY(itemY: Float): Float {
        val circleCenterY = getDayCircleCenterY(itemY)
        val fo = dayTextPaint.fontMetrics
        val offset = (fo.descent - fo.ascent) / 2 - fo.descent
        return circleCenterY + offset
    }

    /**
     * The circle sits dayMarginVertical below the cell top.
     */
    private fun getDayCircleCenterY(itemY: Float): Float =
        itemY +
                getDayCircleRadius() +
                dayMarginVertical

    private fun drawEvents(
        schemes: List<Calendar.Scheme>,
        canvas: Canvas,
        availableEventCount: Int,
        x: Int,
        y: Int
    ) {
        schemes.forEach {
            val event = it.obj as MonthViewDisplayInfo
            // This return leaves drawEvents, not just the lambda, so drawing for the day stops at
            // the first bar whose slot is at or past the limit.
            if (event.eventIndex >= availableEventCount) return

            drawSchemeRect(canvas, x, y, event)
        }
    }

    private fun drawMore(moreCount: Int, canvas: Canvas, x: Int, y: Int) {
        if (moreCount <= 0) return
        val moreString = "+$moreCount"
        // Subtracting the negative font top puts the label's text top at the start of the last
        // slot. For example, with 4 slots it sits where index 3 would begin.
        val moreBaseLineY =
            y +
                    getDayTextHeightWithMargin() +
                    getEventHeightWithMargin() * (getAvailableSpaceCount() - 1).coerceAtLeast(0) -
                    countTextPaint.fontMetrics.top
        // Clamp that keeps the label's bottom inside the cell when few or no slots fit.
        val moreLimitBaseLineY =
            y +
                    mItemHeight -
                    countTextPaint.fontMetrics.bottom
        canvas.drawText(
            moreString,
            centerX(x),
            moreBaseLineY.coerceAtMost(moreLimitBaseLineY),
            countTextPaint
        )
    }

    private fun drawSchemeRect(
        canvas: Canvas, x: Int,
        y: Int,
        monthViewDisplayInfo: MonthViewDisplayInfo
    ) {
        val eventDisplayInfo = monthViewDisplayInfo.eventDisplayInfo
        val eventHeight = getEventHeight()

        val (left, right) = calculateRectBounds(x, monthViewDisplayInfo)

        // Bars stack below the day area, one slot for each eventIndex.
        val top = y +
                getDayTextHeightWithMargin() +
                (getEventHeightWithMargin() * monthViewDisplayInfo.eventIndex)
        eventRectF.set(
            left,
            top,
            right,
            top + eventHeight
        )
        // A copy is stored for hit-testing because eventRectF is overwritten by the next bar.
        val rectF = RectF(eventRectF)
        drawPartialRoundRect(
            canvas,
            eventRectF,
            RECT_RADIUS,
            monthViewDisplayInfo.type,
            eventDisplayInfo
        )
        rectEventIdPairs.add(rectF to monthViewDisplayInfo.displayId)
        drawEventText(
            canvas,
            eventDisplayInfo.getSpannableTitle(context),
            left,
            right,
            top,
            eventDisplayInfo.getTitleColor(this@MailPlusFullMonthView.context),
            eventDisplayInfo.isVisibleEvent
        )
    }

    /**
     * Only a bar's real ends get margins, so segments that continue into another row run to the
     * cell edge. For example, x 100, column 50, 3 days wide and Full give left 106 and right
     * 100+150-9 = 241.
     */
    private fun calculateRectBounds(
        x: Int,
        monthViewDisplayInfo: MonthViewDisplayInfo
    ): Pair<Float, Float> {
        val eventType = monthViewDisplayInfo.type

        val leftMargin = if (eventType == EventType.Full || eventType == EventType.Head) {
            eventMarginStart
        } else {
            0f
        }

        val rightMargin = if (eventType == EventType.Full || eventType == EventType.Tail) {
            -eventMarginEnd
        } else {
            0f
        }

        val left = leftMargin + x

        val itemWidth = getItemWidth()
        val right = (itemWidth * monthViewDisplayInfo.dateSizeForDraw) + x + rightMargin

        return left to right
    }

    private fun drawEventText(
        canvas: Canvas,
        titleSpannable: CharSequence,
        rectLeft: Float,
        rectRight: Float,
        rectTop: Float,
        textColor: Int,
        isVisibleEvent: Boolean
    ) {
        eventTextPaint.color = textColor
        // Text width is the bar width, with each end truncated to int, minus horizontal padding on
        // both sides.
        val targetWidth =
            rectRight.toInt() -
                    rectLeft.toInt() -
                    (eventPaddingHorizontal * 2)

        // breakText counts how many leading characters of the plain title fit in that width. The
        // layout covers only that prefix, so the title is cut at the bar's width rather than
        // wrapped. Events that are not visible take one character fewer.
        val layout = StaticLayout.Builder.obtain(
            titleSpannable,
            0,
            eventTextPaint.breakText(
                titleSpannable.toString(),
                true,
                targetWidth,
                null,
            ) - (if(!isVisibleEvent) 1 else 0),
            eventTextPaint,
            targetWidth.toInt()
        ).setAlignment(Layout.Alignment.ALIGN_NORMAL).build()

        val textLeft = rectLeft + eventPaddingHorizontal
        val textTop = rectTop + eventPaddingVertical

        // StaticLayout draws from the origin, so the canvas is moved to the text corner and then
        // restored so later drawing is not offset.
        canvas.save()
        canvas.translate(textLeft, textTop)
        layout.draw(canvas)
        canvas.restore()
    }

    private fun centerX(x: Int) = x + getItemWidth().toFloat() / 2

    private fun drawPartialRoundRect(
        canvas: Canvas,
        rect: RectF,
        radius: Float,
        eventType: EventType,
        eventDisplayInfo: EventDisplayInfo
    ) {
        // Eight radii, an x,y pair per corner in the order top-left, top-right, bottom-right,
        // bottom-left. Head rounds the left end, Tail rounds the right end and Body is square.
        val corners = when (eventType) {
            EventType.Full -> FloatArray(8) { radius } // All corners rounded
            EventType.Head -> floatArrayOf(
                radius,
                radius, // Top-left
                0f,
                0f, // Top-right
                0f,
                0f, // Bottom-right
                radius,
                radius // Bottom-left
            )

            EventType.Tail -> floatArrayOf(
                0f,
                0f, // Top-left
                radius,
                radius, // Top-right
                radius,
                radius, // Bottom-right
                0f,
                0f // Bottom-left
            )

            EventType.Body -> FloatArray(8) { 0f }
        }

        val path = Path().apply {
            addRoundRect(rect, corners, Path.Direction.CW)
        }

        // The background color set here must still be on eventRectPaint when
        // drawOverlapToHidePartOfStroke reuses it.
        eventRectPaint.color = eventDisplayInfo.getBackgroundColor(context)
        canvas.drawPath(path, eventRectPaint)

        val eventBorder = eventDisplayInfo.getEventBorder(context)
        drawBorderIfNeeded(
            canvas,
            eventBorder,
            path,
            rect,
            eventType
        )
    }

    private fun drawBorderIfNeeded(
        canvas: Canvas,
        border: Border,
        path: Path,
        rect: RectF,
        eventType: EventType
    ) {
        // Border is destructured as width then color, and a zero or negative width means no
        // border.
        val (borderWidth, borderColor) = border
        if (borderWidth <= 0) return

        eventBorderPaint.color = borderColor
        eventBorderPaint.strokeWidth = borderWidth.toFloat()
        // The stroke outlines the whole path, including the open ends of Head, Tail and Body
        // segments, which the next step covers.
        canvas.drawPath(path, eventBorderPaint)

        drawOverlapToHidePartOfStroke(canvas, eventType, rect)
    }

    private fun drawOverlapToHidePartOfStroke(
        canvas: Canvas,
        eventType: EventType,
        rect: RectF
    ) {
        // Picks the open edges: the right edge of a Head, the left edge of a Tail, both for a Body
        // and none for a Full.
        when (eventType) {
            EventType.Full -> emptyList<Float>()
            EventType.Head -> listOf(rect.right)
            EventType.Tail -> listOf(rect.left)
            EventType.Body -> listOf(rect.right, rect.left)
        }.let { xList ->
            val borderWidth = eventBorderPaint.strokeWidth
            val halfBorderWidth = borderWidth / 2
            // Each line is inset by half a border width at top and bottom so the top and bottom
            // strokes stay visible. The line uses the background color at the border width and
            // paints over the vertical stroke, so the bar reads as continuing.
            val startY = rect.top + halfBorderWidth
            val stopY = rect.bottom - halfBorderWidth

            eventRectPaint.strokeWidth = borderWidth
            xList.forEach {
                canvas.drawLine(
                    it,
                    startY,
                    it,
                    stopY,
                    eventRectPaint
                )
            }
        }
    }

    /**
     * Splits a day's schemes into bar segments, whose obj is MonthViewDisplayInfo, and a list of
     * Int slot indices taken from the first other scheme, with non-Int entries dropped. A day with
     * no schemes gives an empty list and null.
     */
    private fun getEventSchemesAndRecord(calendar: Calendar):
            Pair<List<Calendar.Scheme>, List<Int>?> {
        val schemes = calendar.schemes ?: return emptyList<Calendar.Scheme>() to null
        val events = mutableListOf<Calendar.Scheme>()
        val other = mutableListOf<Calendar.Scheme>()
        schemes.forEach {
            if (it.obj is MonthViewDisplayInfo) {
                events.add(it)
            } else {
                other.add(it)
            }
        }
        val moreEventsIndex = other.getOrNull(0)?.obj?.let {
            (it as? List<*>)?.mapNotNull { it as? Int }
        }
        return events to moreEventsIndex
    }

    /**
     * Rebuilds moreMap for the whole month, one week row of mItems at a time, in two passes per
     * row.
     */
    private fun updateMoreMap() {
        moreMap.clear()
        mItems.chunked(WEEK_SIZE).forEach { chunk ->
            chunk.forEach { calendar ->
                val conflictSet = getEventSchemesAndRecord(calendar).second
                // The hidden count is the number of recorded indices from the first one at or past
                // the slot count onward. For example, [0,1,2,3,4] with 3 slots gives 5 - 3 = 2,
                // and no such index gives 0.
                val moreCount = conflictSet?.size?.let { size ->
                    size - (conflictSet.indexOfFirst { it >= getAvailableSpaceCount() }
                        .let { if (it >= 0) it else size })
                } ?: 0
                if (moreCount > 0) {
                    // One is added because the label takes the last slot and hides the bar there.
                    // In the example the label reads +3, matching bars 2, 3 and 4, which are not
                    // drawn.
                    val additionalCount = if (getAvailableSpaceCount() > 0) 1 else 0
                    moreMap[calendar] = moreCount + additionalCount
                }
            }
            // In the second pass, a last-slot bar starting on this day covers dateSizeForDraw
            // columns, clipped to the row. If any covered day has a label, every covered day gets
            // at least 1. That reserves the slot on the starting day too, so the bar is never
            // drawn across a neighbour's label.
            chunk.forEachIndexed { index, calendar ->
                val allEvents = getEventSchemesAndRecord(calendar).first
                val additionalSpace = allEvents
                    .asSequence()
                    .mapNotNull { it.obj as? MonthViewDisplayInfo }
                    .firstOrNull { it.eventIndex == getAvailableSpaceCount() - 1 }
                    ?.dateSizeForDraw ?: 0
                (index..<index + additionalSpace
                    )
                    .filter { it < chunk.size }
                    .let {
                        if (it.isNotEmpty() && it.any { moreMap.getOrDefault(chunk[it], 0) > 0 }) {
                            it.forEach { subIndex ->
                                moreMap.putIfAbsent(chunk[subIndex], 1)
                            }
                        }
                    }
            }
        }
    }

    /**
     * Draws no selection highlight and returns true to the base class.
     */
    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean = true

    /**
     * Gesture tracking runs alongside the base class's handling, which still receives every event.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> handleActionDown(it)
                MotionEvent.ACTION_MOVE -> handleActionMove(it)
                MotionEvent.ACTION_UP -> handleActionUp()
                MotionEvent.ACTION_CANCEL -> resetClickState()
            }
        }

        return super.onTouchEvent(event)
    }

    private fun handleActionDown(event: MotionEvent) {
        resetClickState()
        downX = event.x
        downY = event.y
        isClickValid = true
        // Targets are fixed at DOWN from the rectangles recorded by the last draw.
        availableEventId = getAvailableEventId(downX, downY)
        availableDate = getAvailableDate(downX, downY)
        // If the gesture is still a click after 750 ms, a Long day click fires on the main thread
        // and the state resets, so the later UP does nothing. Long presses never report event
        // bars.
        longPressJob = CoroutineScope(Dispatchers.Main).launch {
            delay(LONG_CLICK_MILL_SEC)
            if (isClickValid) {
                availableDate?.let {
                    onClick?.invoke(ClickTarget.Day(it, ClickTarget.Type.Long))
                }
                resetClickState()
            }
        }
    }

    private fun handleActionMove(event: MotionEvent) {
        // Moving more than 10px from the DOWN point on either axis ends the click and cancels the
        // timer.
        if (isMovedBeyondThreshold(event.x, event.y)) {
            resetClickState()
        }
    }

    private fun handleActionUp() {
        if (isClickValid) {
            // An event bar under the finger takes priority over the day. The day click fires only
            // when there is no bar or no listener.
            availableEventId?.let { id ->
                onClick?.let { click ->
                    click(ClickTarget.Event(id, ClickTarget.Type.Normal))
                    resetClickState()
                    return
                }
            }
            availableDate?.let { date ->
                onClick?.let { click ->
                    click(ClickTarget.Day(date, ClickTarget.Type.Normal))
                }
            }
        }
        resetClickState()
    }

    private fun isMovedBeyondThreshold(currentX: Float, currentY: Float): Boolean =
        abs(currentX - downX) > MOVE_THRESHOLD || abs(currentY - downY) > MOVE_THRESHOLD

    /**
     * This also cancels any pending long-press job, which is why DOWN, a MOVE past the threshold,
     * UP and CANCEL all pass through here.
     */
    private fun resetClickState() {
        availableEventId = null
        availableDate = null
        isClickValid = false
        longPressJob?.cancel()
        longPressJob = null
    }

    private fun getAvailableEventId(x: Float, y: Float): String? =
        rectEventIdPairs.firstOrNull { (rect, _) -> rect.contains(x, y) }?.second

    private fun getAvailableDate(x: Float, y: Float): LocalDate? =
        rectDatePairs.firstOrNull { (rect, _) -> rect.contains(x, y) }?.second

    /**
     * getDimensionPixelOffset truncates the dimension to an int before the 48px cap is applied.
     */
    private fun getMonthTextSize(@DimenRes lfx_text_size: Int): Float =
        context.resources
            .getDimensionPixelOffset(lfx_text_size)
            .toFloat()
            .coerceAtMost(MAX_TEXT_SIZE_PX)
}
