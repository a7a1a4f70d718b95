package com.zalvono.sylib.advrecyclerview.swipeable

import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemViewHolder

/**
 * A swipe manager that can also close every row that has been left swiped open
 * ([closeAllSwipe]).
 */
class SynoRecyclerViewSwipeManager : RecyclerViewSwipeManager() {

    private var recyclerView: RecyclerView? = null

    override fun attachRecyclerView(rv: RecyclerView) {
        super.attachRecyclerView(rv)
        recyclerView = rv
    }

    override fun release() {
        super.release()
        recyclerView = null
    }

    /**
     * Stops a swipe in progress and slides every shown row that is swiped open back closed.
     */
    fun closeAllSwipe() {
        cancelSwipe()
        val rv = recyclerView ?: return
        for (i in 0 until rv.childCount) {
            val holder = rv.getChildViewHolder(rv.getChildAt(i))
            if (holder is SwipeableItemViewHolder && holder.swipeItemHorizontalSlideAmount != 0f) {
                holder.swipeItemHorizontalSlideAmount = 0f
                val position = holder.absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    rv.adapter?.notifyItemChanged(position)
                }
            }
        }
    }
}
