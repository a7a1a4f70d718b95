/*
 * Attached to the thread list as a scroll listener. Each time the scroll state turns idle, it asks
 * the view binding to prefetch; every other state is ignored.
 */
package com.zalvono.dsmail.fragments

import androidx.recyclerview.widget.RecyclerView

/**
 * Prefetches the threads around the visible ones once scrolling stops.
 */
internal class PrefetchScrollListener(
    private val viewBinding: BaseThreadListFragment.ViewBinding
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            viewBinding.tryToPrefetch()
        }
    }
}
