package com.zalvono.dsmail.widget.recyclerview

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a gap, given by a dimension resource, between neighbouring items of a [RecyclerView]:
 * after every item but the last, below it in a vertical list and to its right in a horizontal one.
 */
class SpacesItemDecoration(context: Context, @DimenRes spaceResId: Int) : RecyclerView.ItemDecoration() {

    private val space: Int = context.resources.getDimensionPixelSize(spaceResId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val layoutManager = parent.layoutManager
        if (layoutManager is LinearLayoutManager && layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, space, 0)
        } else {
            outRect.set(0, 0, 0, space)
        }
    }
}
