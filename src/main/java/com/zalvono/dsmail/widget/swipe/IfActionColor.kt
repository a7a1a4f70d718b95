/*
 * Color resources that a swipe action supplies for its background and icon tint.
 */
package com.zalvono.dsmail.widget.swipe

import androidx.annotation.ColorRes

interface IfActionColor {
    @get:ColorRes
    val colorResId: Int
    @get:ColorRes
    val extraIconTint: Int
}
