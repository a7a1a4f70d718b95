/*
 * A horizontal LinearLayout with up to two action buttons on each side, which hands every call to
 * a SwipeActionLayoutHelper. That helper inflates the template into this view and keeps the action
 * lists, the buttons and the background state. Callers set the lists with setActions, call
 * resetButtonVisibility while swiping, and call one of the apply methods once an edge action is
 * chosen.
 */
package com.zalvono.dsmail.widget.swipe

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.Space

/**
 * Has up to 2 actions on each side.
 */
class SwipeActionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * The helper is created as a property initializer, so the template is inflated while this view
     * is being constructed.
     */
    private val helper = SwipeActionLayoutHelper(this)

    val spaceMiddle: Space
        get() = helper.spaceMiddle

    fun setOnActionClickListener(listener: SwipeActionLayoutHelper.OnActionClickListener?) {
        helper.setOnActionClickListener(listener)
    }

    fun setActions(
        leftActionInfoList: List<SwipeActionInfo>,
        rightActionInfoList: List<SwipeActionInfo>,
    ) {
        helper.setActions(leftActionInfoList, rightActionInfoList)
    }

    fun resetButtonVisibility(swipeDirection: SwipeActionLayoutHelper.Direction) {
        helper.resetButtonVisibility(swipeDirection)
    }

    fun setAsRightestActionApply() {
        helper.setAsRightestActionApply()
    }

    fun setAsLeftestActionApply() {
        helper.setAsLeftestActionApply()
    }

    /**
     * Returns the first entry of the right list, or null when that list is empty.
     */
    fun getRightestActionInfo() = helper.getRightestActionInfo()

    fun getLeftestActionInfo() = helper.getLeftestActionInfo()
}
