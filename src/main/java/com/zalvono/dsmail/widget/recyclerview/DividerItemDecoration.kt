/*
 * Gives each row except the last room after it for the theme's divider, then paints the divider
 * into that room. getItemOffsets reserves the divider's intrinsic height below a row in a vertical
 * list, or its intrinsic width to the right in a horizontal one. onDraw paints the drawable into
 * exactly that gap. Both use isLastItem, so the reserved space and the drawn line always match.
 * The drawable is read once, at construction; a null context or a theme without the attribute
 * leaves it null, and then no space is reserved and nothing is drawn.
 */
package com.zalvono.dsmail.widget.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the theme's list divider (android:listDivider) between the rows of a [RecyclerView].
 * The orientation is that of [LinearLayoutManager]: 0 horizontal, 1 vertical. No line is drawn
 * after the last row.
 */
class DividerItemDecoration(context: Context?, private val orientation: Int) : RecyclerView.ItemDecoration() {

    /**
     * The drawable is taken out of the typed array before the array is recycled; the array must
     * not be used after recycle.
     */
    private val divider: Drawable? = context?.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))?.let {
        val drawable = it.getDrawable(0)
        it.recycle()
        drawable
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // No divider in the theme: draw nothing, which matches the zero offsets getItemOffsets
        // gives in that case.
        val divider = divider ?: return
        if (orientation == LinearLayoutManager.VERTICAL) {
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            // Only attached children are visited, so dividers are drawn for rows on screen only.
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (isLastItem(parent, child)) continue
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The bottom margin and translationY are added so the line follows a row while it
                // animates. For example, bottom 100, margin 8 and translation 0 give a line from
                // 108 to 108 plus the intrinsic height.
                val top = child.bottom + params.bottomMargin + child.translationY.toInt()
                divider.setBounds(left, top, right, top + divider.intrinsicHeight)
                divider.draw(c)
            }
        } else {
            val top = parent.paddingTop
            val bottom = parent.height - parent.paddingBottom
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (isLastItem(parent, child)) continue
                val params = child.layoutParams as RecyclerView.LayoutParams
                val left = child.right + params.rightMargin + child.translationX.toInt()
                divider.setBounds(left, top, left + divider.intrinsicWidth, bottom)
                divider.draw(c)
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider
        // Uses the same last-row test as onDraw, so no space is left where no line will be drawn.
        if (divider == null || isLastItem(parent, view)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }

    private fun isLastItem(parent: RecyclerView, child: View): Boolean {
        // A view that is being removed has NO_POSITION and is not treated as last, so it keeps its
        // gap.
        val position = parent.getChildAdapterPosition(child)
        val count = parent.adapter?.itemCount ?: 0
        // With no adapter the count is 0, so the target is -1, and no position matches it.
        return position != RecyclerView.NO_POSITION && position == count - 1
    }
}
