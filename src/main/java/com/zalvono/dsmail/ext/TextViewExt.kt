/*
 * Sets a TextView's text color from a color resource, resolved against the view's own context.
 */
package com.zalvono.dsmail.ext

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}
