package com.zalvono.dsmail.widget.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Display the header view on the top of item view for [RecyclerView].
 *
 * Ex:
 * recyclerView.addItemDecoration(HeaderItemDecoration.newInstance(this@MainActivity, R.layout.item_header))
 */
class HeaderItemDecoration private constructor(
    context: Context,
    headerViewResId: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        private const val NO_MEASUREMENT = 0 // unspecified size and mode for measuring the header's height

        /**
         * Make a new decoration for the header view.
         *
         * @param context the context.
         * @param headerViewResId the layout resource ID of the header view for [RecyclerView].
         *
         * @return an instance of [HeaderItemDecoration].
         */
        fun newInstance(
            context: Context,
            headerViewResId: Int
        ): HeaderItemDecoration {
            return HeaderItemDecoration(context, headerViewResId)
        }
    }

    /**
     * Inflated with no root, so it is sized only by measureHeader.
     */
    private val headerView: View =
        LayoutInflater.from(context).inflate(headerViewResId, null)
    private var headerHeight: Int = 0
    private val headerBounds = Rect()
    private var headerTouchListener: RecyclerView.OnItemTouchListener? = null

    /**
     * Describes the available click areas of the header in [RecyclerView]
     *
     *                <-- header view-->
     *             +---------+--------+---------+
     *             |         |        |         |
     *             |  Start  |  NONE  |   End   |
     *             |         |        |         |
     *             +---------+--------+---------+
     *             <------------- All ---------->
     */
    enum class ClickArea {
        Start, End, All, NONE
    }

    /**
     * Implement this method to draw any content on top of the item view.
     * This view will be displayed based on the current [RecyclerView.computeVerticalScrollOffset] offset.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        measureHeader(parent)

        // The header scrolls away with the list until it is fully hidden. For example, with a 120
        // px header, a scroll offset of 50 gives -50. Offsets of 120 or more stay at -120.
        val topOffset = -(parent.computeVerticalScrollOffset().toFloat()
            .coerceAtMost(headerHeight.toFloat()))

        // draw
        c.run {
            save()
            translate(0f, topOffset)
            headerView.draw(c)
            restore()
        }
        // update headerBounds after draw
        headerBounds.set(
            0,
            topOffset.toInt(),
            headerView.measuredWidth,
            (topOffset + headerHeight).toInt()
        )
    }

    /**
     * The first item of [RecyclerView] will be offset for the top by the header's height
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        measureHeader(parent)
        // Only adapter position 0 is pushed down, which reserves room for the header above the
        // first item.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = headerHeight
        }
    }

    /**
     * Sets an [RecyclerView.OnItemTouchListener] object to listen to touch events between
     * [RecyclerView] and the header item view.
     */
    fun setHeaderClickListener(
        recyclerView: RecyclerView,
        targetClickArea: ClickArea = ClickArea.All,
        onHeaderClick: () -> Unit
    ) {
        // Only one header listener is ever registered per decoration.
        headerTouchListener?.let {
            // clean the listener for avoiding repeat the listener to list
            recyclerView.removeOnItemTouchListener(it)
        }
        object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Only ACTION_UP inside the chosen area fires the click. Returning true consumes
                // the event, so the item underneath does not get it.
                return if (e.action == MotionEvent.ACTION_UP
                    && isPointInsideHeader(e.x, e.y)
                    && isTargetClickArea(e.x, targetClickArea)
                ) {
                    onHeaderClick.invoke()
                    true
                } else {
                    false
                }
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                // empty implementation
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                // empty implementation
            }
        }.also {
            recyclerView.addOnItemTouchListener(it)
            headerTouchListener = it
        }
    }

    private fun isPointInsideHeader(x: Float, y: Float) =
        headerBounds.contains(x.toInt(), y.toInt())

    private fun isTargetClickArea(x: Float, clickArea: ClickArea): Boolean {
        // All matches any x, including the middle NONE third.
        return getClickArea(x) == clickArea || clickArea == ClickArea.All
    }

    private fun getClickArea(x: Float): ClickArea {
        // The header is split into thirds. For example, with a width of 300, x ≤ 100 is Start, x >
        // 200 is End, and the rest is NONE.
        val breakPoint = (headerView.measuredWidth.toFloat() / 3)
        return when {
            x <= breakPoint -> ClickArea.Start
            x > 2 * breakPoint -> ClickArea.End
            else -> ClickArea.NONE
        }
    }

    /**
     * Measured again on every pass, so the header follows changes in the parent width.
     */
    private fun measureHeader(parent: RecyclerView) = headerView.run {
        measure(
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(NO_MEASUREMENT, NO_MEASUREMENT)
        )
        layout(0, 0, measuredWidth, measuredHeight)
        headerHeight = measuredHeight
    }
}
