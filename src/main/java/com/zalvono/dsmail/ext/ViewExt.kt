/*
 * Helpers for toggling view visibility, strike-through text and enabled state, with an optional
 * 300 ms alpha fade.
 */
package com.zalvono.dsmail.ext

import android.graphics.Paint
import android.view.View
import android.widget.TextView

private const val FADE_DURATION = 300L
private const val VISIBLE_ALPHA = 1f
private const val INVISIBLE_ALPHA = 0f
private const val ENABLE_ALPHA = 1f
private const val DISABLE_ALPHA = 0.4f

infix fun View.setVisibleOrGone(toShow: Boolean) {
    visibility = if (toShow) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInvisible(toShow: Boolean) {
    visibility = if (toShow) View.VISIBLE else View.INVISIBLE
}

fun TextView.showStrikeThrough(toShow: Boolean) {
    paintFlags = if (toShow) {
        paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    } else {
        // Clears only the strike-through bit and keeps every other paint flag.
        paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }
}

fun View.setVisibleOrGoneWithFadeAnimation(toShow: Boolean) {
    if (toShow) {
        // The view is made visible first so the fade-in can be seen.
        setVisibleOrGone(true)
        animate().alpha(VISIBLE_ALPHA)
            .setDuration(FADE_DURATION).start()
    } else {
        animate().alpha(INVISIBLE_ALPHA)
            .setDuration(FADE_DURATION)
            .withEndAction {
                // GONE is applied only after the fade ends, so the view stays on screen while it
                // fades out.
                setVisibleOrGone(false)
            }
    }
}

fun View.setEnabledStateAndAlpha(isEnable: Boolean) {
    isEnabled = isEnable
    // Disabled views are dimmed to 40% opacity.
    alpha = if (isEnable) ENABLE_ALPHA else DISABLE_ALPHA
}
