/*
 * Hosts a month CalendarView and an overlay view inside a MotionLayout, and lets a tap on the
 * overlay send the transition back to its start state. While progress is away from 0, touches
 * inside the overlay bounds are intercepted from children. dispatchTouchEvent records the down
 * point. On an up that lands within 10 px of it on both axes, it calls transitionToStart and
 * consumes the event. All other touches go through normal MotionLayout dispatch.
 */
package com.zalvono.dsmail.widget.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.motion.widget.MotionLayout

import com.haibin.calendarview.CalendarView
import com.zalvono.dsmail.databinding.CalendarMotionLayoutBinding

import kotlin.math.abs

class CalendarMotionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    /**
     * The two-argument inflate adds the inflated views directly to this layout.
     */
    private val viewBinding = CalendarMotionLayoutBinding.inflate(LayoutInflater.from(context), this)

    private val overlayView: View get() = viewBinding.overlay

    val monthView: CalendarView get() = viewBinding.monthView

    private var startPosition: Pair<Float, Float>? = null

    /**
     * True whenever the transition has left its start, including at the end state where progress
     * is 1.
     */
    val notStartState get() = progress != 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return notStartState && touchEventInsideTargetView(overlayView, ev)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (touchEventInsideTargetView(overlayView, ev)) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    startPosition = Pair(ev.x, ev.y)
                }
                MotionEvent.ACTION_UP -> {
                    // we only want to handle click on overlay
                    val start = startPosition
                    // A drag such as down at (100,200) and up at (100,215) fails the 10 px check
                    // and falls through to normal dispatch.
                    if (start != null &&
                        inClickDistance(start, Pair(ev.x, ev.y)) &&
                        notStartState
                    ) {
                        transitionToStart()
                        return true
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    private fun touchEventInsideTargetView(v: View, event: MotionEvent): Boolean {
        // Event coordinates and the view's bounds are both relative to this layout. The strict
        // comparisons exclude points exactly on the edges.
        return event.x > v.left && event.x < v.right && event.y > v.top &&
            event.y < v.bottom
    }

    private fun inClickDistance(
        startPosition: Pair<Float, Float>,
        endPosition: Pair<Float, Float>
    ): Boolean {
        val (startX, startY) = startPosition
        val (endX, endY) = endPosition
        val diffX = abs(startX - endX)
        val diffY = abs(startY - endY)
        // Each axis is checked on its own, so a move of (9,9) counts as a click even though its
        // straight-line distance is about 12.7.
        return diffX < MAX_POINT_DISTANCE && diffY < MAX_POINT_DISTANCE
    }

    companion object {
        private const val MAX_POINT_DISTANCE = 10
    }
}
