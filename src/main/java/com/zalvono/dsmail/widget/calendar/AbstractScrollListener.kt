/*
 * Turns RecyclerView scroll callbacks into paging events for subclasses. Only scrolls that began
 * with a user drag count. When such a scroll reaches the top or bottom edge it reports onPrev or
 * onNext, and then reports the first visible item position.
 */
package com.zalvono.dsmail.widget.calendar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class AbstractScrollListener(
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    /**
     * Set when a drag starts and cleared only on idle, so the settling phase after a fling still
     * counts as user scrolling.
     */
    private var scrolledByUser = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                scrolledByUser = false
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                scrolledByUser = true
            }
        }
    }

    abstract fun onPrev()

    abstract fun onNext()

    abstract fun onScrollToPosition(position: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (!scrolledByUser) {
            return
        }
        // Negative dy means scrolling up, and canScrollVertically(-1) being false means the list
        // is already at its top.
        if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
            onPrev()
        } else if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onNext()
        }
        onScrollToPosition(layoutManager.findFirstVisibleItemPosition())
    }
}
