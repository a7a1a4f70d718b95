/*
 * Sizes the pager's height to its tallest child. It measures once normally, then measures each
 * child at the pager's inner width with an unspecified height. It then measures again, using that
 * height as an exact size.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val childWidthMeasureSpec =
            MeasureSpec.makeMeasureSpec(
                (MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight)
                    .coerceAtLeast(0),
                MeasureSpec.getMode(widthMeasureSpec),
            )

        // Use the tallest child's height as the pager's height
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // A spec of 0 means UNSPECIFIED with size 0, so each child reports its natural height.
            child.measure(childWidthMeasureSpec, 0)
            height = height.coerceAtLeast(child.measuredHeight)
        }

        val finalHeightMeasureSpec =
            if (height != 0) {
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            } else {
                // With no children, or only zero-height ones, the original height spec is kept.
                heightMeasureSpec
            }

        super.onMeasure(widthMeasureSpec, finalHeightMeasureSpec)
    }
}
