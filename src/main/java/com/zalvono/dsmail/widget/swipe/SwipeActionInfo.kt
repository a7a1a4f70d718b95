/*
 * Holds one swipe action's title, optional icon and tag, and copies the background and icon-tint
 * color resources from an IfActionColor once, at construction. An icon id of 0 means the button's
 * icon is left unchanged.
 */
package com.zalvono.dsmail.widget.swipe

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Swipe action info for displaying.
 */
class SwipeActionInfo @JvmOverloads constructor(
    @StringRes val resIdTitle: Int,
    @DrawableRes val resIdButtonIcon: Int = 0,
    actionColor: IfActionColor,
    val tag: Any,
) {
    @ColorRes
    val resIdBackground: Int = actionColor.colorResId

    @get:ColorRes
    val extraIconTint: Int = actionColor.extraIconTint
}
