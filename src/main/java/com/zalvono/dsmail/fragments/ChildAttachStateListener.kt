package com.zalvono.dsmail.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Prefetches when thread rows appear without a scroll (first load, list updates), as long as the
 * list is not being scrolled; while scrolling, PrefetchScrollListener does it when scrolling stops.
 */
internal class ChildAttachStateListener(
    private val viewBinding: BaseThreadListFragment.ViewBinding
) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        if (viewBinding.mRecyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            viewBinding.tryToPrefetch()
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {}
}
