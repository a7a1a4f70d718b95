/*
 * Toggles a view between visible and either GONE, which frees its layout space, or INVISIBLE,
 * which keeps that space.
 */
package com.zalvono.dsmail.util

import android.view.View

fun View.setVisibleOrGone(toShow: Boolean) {
    visibility = if (toShow) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInvisible(toShow: Boolean) {
    visibility = if (toShow) View.VISIBLE else View.INVISIBLE
}
