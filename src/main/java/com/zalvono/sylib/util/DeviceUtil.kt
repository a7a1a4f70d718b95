package com.zalvono.sylib.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Facts about the device: phone or tablet (by the large_screen resource), camera.
 */
object DeviceUtil {

    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.getBoolean(R.bool.large_screen)

    @JvmStatic
    fun isMobile(context: Context): Boolean = !isTablet(context)

    @JvmStatic
    fun checkHasCamera(context: Context): Boolean =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}
