/*
 * Activity helpers: a check that a dialog can be shown, a width-based orientation lock, and a root
 * view lookup.
 */
package com.zalvono.dsmail.ext

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import com.zalvono.dsmail.util.ViewUtilities

/**
 * Null, finishing or destroyed activities give false.
 */
fun Activity?.isValidForDialog() : Boolean = (this != null && !isFinishing && !isDestroyed)

fun Activity.lockPortraitIfPhoneSize() {
    requestedOrientation =
        if (ViewUtilities.isWideScreen(resources)) {
            ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
}

/**
 * Needed because the extension and this function would otherwise both compile to the same static
 * signature.
 */
@JvmName("lockPortraitOfActivityIfPhoneSize")
fun lockPortraitIfPhoneSize(activity: Activity) = activity.lockPortraitIfPhoneSize()

fun Activity.getRootView(): View {
    return findViewById<ViewGroup>(android.R.id.content).rootView
}
