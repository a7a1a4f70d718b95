package com.zalvono.dsmail.widget.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls [onLoadMore] when a list scrolled downwards comes within [visibleThreshold] items of its
 * end. While a load is running ([setIsInLoading] true) no further load is asked for; the owner
 * sets it back to false when the load ends.
 */
abstract class EndlessRecyclerOnScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val visibleThreshold: Int = 5
) : RecyclerView.OnScrollListener() {

    private var isInLoading = false

    fun setIsInLoading(isInLoading: Boolean) {
        this.isInLoading = isInLoading
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0 || isInLoading) return
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        if (totalItemCount > 0 && lastVisibleItem + visibleThreshold >= totalItemCount) {
            isInLoading = true
            onLoadMore()
        }
    }

    abstract fun onLoadMore()
}
