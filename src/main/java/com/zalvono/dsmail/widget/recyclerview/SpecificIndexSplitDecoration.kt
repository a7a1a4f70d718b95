/*
 * Reserves space below the single row at index and fills that space with a band of the paint
 * colour. getItemOffsets and onDraw both compare adapter positions with the same index and both
 * use heightPx, so the band covers the gap exactly. heightPx converts the dp height again on each
 * call with the list's current display metrics.
 */
package com.zalvono.dsmail.widget.recyclerview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * Splits a vertical list into two groups with a coloured band, [heightDp] tall, below the item at
 * [index]. [updateIndex] moves the band; the caller invalidates the decorations afterwards.
 */
class SpecificIndexSplitDecoration(
    @ColorInt color: Int,
    private val heightDp: Float,
    private var index: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.FILL
    }

    fun updateIndex(index: Int) {
        this.index = index
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // An index that matches no adapter position, such as -1, gives no band anywhere.
        if (parent.getChildAdapterPosition(view) == index) {
            outRect.set(0, 0, 0, heightPx(parent))
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) != index) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // translationY is included so the band moves with its row during item animations.
            val top = child.bottom + params.bottomMargin + child.translationY
            c.drawRect(
                parent.paddingLeft.toFloat(),
                top,
                (parent.width - parent.paddingRight).toFloat(),
                top + heightPx(parent),
                paint
            )
        }
    }

    /**
     * The result is truncated, not rounded: 1.5 dp at density 2.75 is 4.125, which becomes 4 px.
     */
    private fun heightPx(parent: RecyclerView): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, parent.resources.displayMetrics).toInt()
}
