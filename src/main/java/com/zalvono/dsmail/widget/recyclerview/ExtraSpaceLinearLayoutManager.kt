package com.zalvono.dsmail.widget.recyclerview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical [LinearLayoutManager] that lays out [setExtraLayoutSpace] more pixels of items beyond
 * the visible area, so that their views are kept while scrolling.
 */
class ExtraSpaceLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    private var extraLayoutSpace = 0

    fun setExtraLayoutSpace(extraLayoutSpace: Int) {
        this.extraLayoutSpace = extraLayoutSpace
    }

    @Deprecated("Deprecated in Java")
    override fun getExtraLayoutSpace(state: RecyclerView.State?): Int {
        return if (extraLayoutSpace > 0) extraLayoutSpace else super.getExtraLayoutSpace(state)
    }
}
