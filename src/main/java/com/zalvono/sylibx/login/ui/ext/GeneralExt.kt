/*
 * Small Android helpers that turn resource IDs into colors, color state lists and dimensions and
 * apply them to views, switches, progress bars and system bars. The switch tint rebuilds both its
 * thumb and track lists from one shared four-state table. The insets and parcelable helpers branch
 * on the runtime API level.
 */
package com.zalvono.sylibx.login.ui.ext

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.google.android.material.color.MaterialColors
import com.google.android.material.switchmaterial.SwitchMaterial
import com.zalvono.sylibx.login.util.InsetUtil

import kotlin.math.roundToInt

fun View.setBackgroundTintByRes(@ColorRes colorRes: Int) {
    backgroundTintList = context.getColorStateListByRes(colorRes)
}

/**
 * Only the enabled-and-checked slot takes the new color. The other three states copy what the
 * existing lists resolve for them, falling back to fixed grays or white. If the switch has no
 * thumb or track tint list, it returns without changing anything.
 */
fun SwitchMaterial.setSwitchTint(@ColorRes colorRes: Int) {
    val colorByRes = context.getColorByRes(colorRes)
    val oldThumbTintList = thumbTintList ?: return
    val oldTrackTintList = trackTintList ?: return

    val newThumbColors = intArrayOf(
        colorByRes,
        oldThumbTintList.getColorForState(ENABLED_CHECKED_STATES[1], Color.WHITE),
        oldThumbTintList.getColorForState(ENABLED_CHECKED_STATES[2], Color.LTGRAY),
        oldThumbTintList.getColorForState(ENABLED_CHECKED_STATES[3], Color.LTGRAY)
    )
    // The checked track uses the tint color at reduced alpha
    val newTrackColors = intArrayOf(
        MaterialColors.compositeARGBWithAlpha(colorByRes, ALPHA_SWITCH_TRACK),
        oldTrackTintList.getColorForState(ENABLED_CHECKED_STATES[1], Color.DKGRAY),
        oldTrackTintList.getColorForState(ENABLED_CHECKED_STATES[2], Color.DKGRAY),
        oldTrackTintList.getColorForState(ENABLED_CHECKED_STATES[3], Color.DKGRAY)
    )

    // Both lists reuse ENABLED_CHECKED_STATES, so each color array must keep the same order as the
    // table's rows.
    thumbTintList = ColorStateList(ENABLED_CHECKED_STATES, newThumbColors)
    trackTintList = ColorStateList(ENABLED_CHECKED_STATES, newTrackColors)
}

fun ProgressBar.setIndeterminateTintByRes(@ColorRes colorRes: Int) {
    this.indeterminateTintList = context.getColorStateListByRes(colorRes)
}


fun WindowInsetsControllerCompat.systemBarsToDark() {
    isAppearanceLightStatusBars = false
    isAppearanceLightNavigationBars = false
}

fun WindowInsetsControllerCompat.systemBarsToLight() {
    isAppearanceLightStatusBars = true
    isAppearanceLightNavigationBars = true
}

fun Context.getColorStateListByRes(@ColorRes colorRes: Int): ColorStateList? {
    return ContextCompat.getColorStateList(this, colorRes)
}

/**
 * A null resource yields 0f. Otherwise the dimension is resolved to pixels for the current
 * display.
 */
fun Context.getDimensionOrZero(@DimenRes dimenRes: Int?): Float {
    return dimenRes?.let { resources.getDimension(it) } ?: 0f
}

@ColorInt
fun Context.getColorByRes(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun TextView.setTextColorByRes(@ColorRes colorRes: Int) {
    this.setTextColor(this.context.getColorByRes(colorRes))
}

fun addInsetsPadding(root: View) {
    // Padding is added only on API 35 and above; on older versions the view is left untouched.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        InsetUtil.addInsetsPadding(root)
    }
}

/**
 * The rows cover every enabled/checked combination. A minus sign negates a state, so row 1 means
 * enabled and not checked.
 */
private val ENABLED_CHECKED_STATES = arrayOf(
    intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked),
    intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked),
    intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked),
    intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_checked)
)

/**
 * 0.54 × 255 = 137.7, which rounds to 138 and is the alpha used for the checked track.
 */
private val ALPHA_SWITCH_TRACK = (0.54f * 255).roundToInt()

/**
 * On API 33 and above it uses the typed lookup; older versions fall back to the deprecated untyped
 * getParcelable. It returns null when the key is absent.
 */
inline fun <reified T : Parcelable> Bundle.getCompatParcelable(key: String): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelable(key)
    }
}
