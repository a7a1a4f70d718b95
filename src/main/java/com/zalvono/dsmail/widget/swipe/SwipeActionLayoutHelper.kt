/*
 * Binds lists of SwipeActionInfo to a template with two buttons on each side and tints the
 * template root to match the swipe. setActions stores the lists, configures one button for each of
 * the first two entries per side, then resets visibility. resetButtonVisibility shows only the
 * buttons that have entries and colors the root from the last entry on the side set by the
 * remembered swipe direction. The apply methods hide the second button and take the first entry's
 * color. Button clicks reach whichever listener is current at the time of the click.
 */
package com.zalvono.dsmail.widget.swipe

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.zalvono.dsmail.databinding.TemplateSwipeActionBinding
import com.zalvono.dsmail.ext.setVisibleOrGone

class SwipeActionLayoutHelper(linearLayout: LinearLayout) {
    private val viewBinding: TemplateSwipeActionBinding
    private var onActionClickListener: OnActionClickListener? = null
    private var leftActionInfoList: List<SwipeActionInfo> = emptyList()
    private var rightActionInfoList: List<SwipeActionInfo> = emptyList()
    /**
     * Kept across calls. Only Left or Right replaces it, so a later call with NONE reuses the side
     * of the previous swipe.
     */
    private var lastSwipeDirection = Direction.NONE

    private val buttonLeftFirst: MaterialButton
        get() = viewBinding.leftActionFirst
    private val buttonLeftSecond: MaterialButton
        get() = viewBinding.leftActionSecond
    private val buttonRightFirst: MaterialButton
        get() = viewBinding.rightActionFirst
    private val buttonRightSecond: MaterialButton
        get() = viewBinding.rightActionSecond
    val spaceMiddle: Space
        get() = viewBinding.middleSpace

    /**
     * viewBinding is assigned only here, so every button getter depends on this block running
     * first.
     */
    init {
        linearLayout.orientation = LinearLayout.HORIZONTAL
        viewBinding = TemplateSwipeActionBinding.inflate(
            LayoutInflater.from(linearLayout.context),
            linearLayout,
        )
    }

    fun setOnActionClickListener(listener: OnActionClickListener?) {
        onActionClickListener = listener
    }

    private fun notifyOnActionClick(actionInfo: SwipeActionInfo) {
        onActionClickListener?.onActionClick(actionInfo)
    }

    /**
     * Index 0 of the right list is treated as the rightest action.
     */
    fun getRightestActionInfo(): SwipeActionInfo? = rightActionInfoList.firstOrNull()

    fun getLeftestActionInfo(): SwipeActionInfo? = leftActionInfoList.firstOrNull()

    fun setActions(
        leftActionInfoList: List<SwipeActionInfo>,
        rightActionInfoList: List<SwipeActionInfo>,
    ) {
        this.leftActionInfoList = leftActionInfoList
        this.rightActionInfoList = rightActionInfoList

        // Only the first two entries of each list get buttons. A button without an entry keeps its
        // old setup but is hidden by resetButtonVisibility.
        if (leftActionInfoList.isNotEmpty()) {
            setupButton(buttonLeftFirst, leftActionInfoList[0])
        }
        if (leftActionInfoList.count() >= 2) {
            setupButton(buttonLeftSecond, leftActionInfoList[1])
        }

        if (rightActionInfoList.isNotEmpty()) {
            setupButton(buttonRightFirst, rightActionInfoList[0])
        }
        if (rightActionInfoList.count() >= 2) {
            setupButton(buttonRightSecond, rightActionInfoList[1])
        }

        // Called with NONE, so lastSwipeDirection stays as it was and the background is recomputed
        // from the new lists for that side.
        resetButtonVisibility()
    }

    fun resetButtonVisibility(
        swipeDirection: Direction = Direction.NONE,
    ) {
        // The default argument NONE only refreshes visibility and background, using the direction
        // remembered from earlier swipes.
        if (swipeDirection != Direction.NONE) {
            lastSwipeDirection = swipeDirection
        }
        buttonLeftFirst.setVisibleOrGone(leftActionInfoList.isNotEmpty())
        buttonLeftSecond.setVisibleOrGone(leftActionInfoList.count() >= 2)
        buttonRightFirst.setVisibleOrGone(rightActionInfoList.isNotEmpty())
        buttonRightSecond.setVisibleOrGone(rightActionInfoList.count() >= 2)

        // Background follows the last action of the side shown by the last swipe direction
        if (lastSwipeDirection == Direction.Left) {
            // An empty right list keeps the current background. With three right actions, the
            // buttons show entries 0 and 1 and the color comes from entry 2.
            rightActionInfoList.lastOrNull()?.let { setLayoutBackground(it) }
        } else if (lastSwipeDirection == Direction.Right) {
            // Likewise, an empty left list keeps the current background.
            leftActionInfoList.lastOrNull()?.let { setLayoutBackground(it) }
        }
    }

    private fun setupButton(button: MaterialButton, swipeActionInfo: SwipeActionInfo) {
        with(button) {
            val ctx = context
            // A value of 0 skips the tint or icon, so a reused button keeps what an earlier action
            // set on it.
            if (swipeActionInfo.extraIconTint != 0) {
                iconTint = ContextCompat.getColorStateList(ctx, swipeActionInfo.extraIconTint)
            }

            if (swipeActionInfo.resIdButtonIcon != 0) {
                setIconResource(swipeActionInfo.resIdButtonIcon)
            }

            setText(swipeActionInfo.resIdTitle)
            backgroundTintList =
                ContextCompat.getColorStateList(ctx, swipeActionInfo.resIdBackground)
            // The lambda reads onActionClickListener when clicked, so a listener set after
            // setActions still gets the click.
            setOnClickListener { notifyOnActionClick(swipeActionInfo) }

            // Disable the press state animation of the button
            stateListAnimator = null
        }
    }

    fun setAsRightestActionApply() {
        // INVISIBLE keeps the button's space, so the other buttons do not shift. The root then
        // takes the first right action's color.
        if (rightActionInfoList.count() >= 2) {
            buttonRightSecond.visibility = View.INVISIBLE
        }

        // With an empty right list the background stays as it was.
        val rightestActionInfo = getRightestActionInfo() ?: return
        setLayoutBackground(rightestActionInfo)
    }

    /**
     * Mirrors setAsRightestActionApply for the left list. An empty left list leaves the background
     * unchanged.
     */
    fun setAsLeftestActionApply() {
        if (leftActionInfoList.count() >= 2) {
            buttonLeftSecond.visibility = View.INVISIBLE
        }

        val leftestActionInfo = getLeftestActionInfo() ?: return
        setLayoutBackground(leftestActionInfo)
    }

    /**
     * Tints the template root, not a button, so the area around the buttons shows this action's
     * color.
     */
    private fun setLayoutBackground(actionInfo: SwipeActionInfo) {
        with(viewBinding.root) {
            backgroundTintList =
                ContextCompat.getColorStateList(context, actionInfo.resIdBackground)
        }
    }

    interface OnActionClickListener {
        fun onActionClick(actionInfo: SwipeActionInfo)
    }

    /**
     * A Left swipe colors the background from the right list and a Right swipe from the left list.
     * NONE never replaces the remembered direction.
     */
    enum class Direction {
        Left,
        Right,
        NONE
    }
}
