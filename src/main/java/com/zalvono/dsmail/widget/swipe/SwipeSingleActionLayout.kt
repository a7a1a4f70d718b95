/*
 * A horizontal layout that shows one action on its right side, built on the same helper with an
 * empty left list. The helper reports clicks through a plain callback.
 */
package com.zalvono.dsmail.widget.swipe

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.Space

/**
 * Has a single action on the right side.
 */

open class SwipeSingleActionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private val helper = SwipeActionLayoutHelper(this)

    val spaceMiddle: Space
        get() = helper.spaceMiddle

    fun setAction(
        swipeActionInfo: SwipeActionInfo
    ) {
        // The left list is empty, so both left buttons stay hidden and a Right direction leaves
        // the background unchanged.
        helper.setActions(emptyList(), listOf(swipeActionInfo))
    }

    /**
     * This overloads View.setOnClickListener. It replaces the helper's listener and ignores which
     * action was clicked.
     */
    fun setOnClickListener(onClick: () -> Unit) {
        helper.setOnActionClickListener(object : SwipeActionLayoutHelper.OnActionClickListener {
            override fun onActionClick(actionInfo: SwipeActionInfo) {
                onClick()
            }
        })
    }
}
