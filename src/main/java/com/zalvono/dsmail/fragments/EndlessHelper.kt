package com.zalvono.dsmail.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import com.zalvono.dsmail.widget.recyclerview.EndlessRecyclerOnScrollListener

/**
 * Loads the next page of threads when the list is scrolled near its end. The view binding ends
 * the loading state (setLoadingEnd) once the loader delivers.
 */
internal class EndlessHelper(
    private val viewBinding: BaseThreadListFragment.ViewBinding,
    private val fragment: BaseThreadListFragment,
    layoutManager: LinearLayoutManager
) : EndlessRecyclerOnScrollListener(layoutManager) {

    override fun onLoadMore() {
        fragment.loadMore()
    }
}
