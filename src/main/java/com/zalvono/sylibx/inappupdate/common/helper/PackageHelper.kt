package com.zalvono.sylibx.inappupdate.common.helper

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat

/**
 * Facts about the installed app and the device that decide whether an apk fits.
 */
object PackageHelper {

    fun getCurrentPackageVersion(context: Context): Int {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
    }

    fun getDeviceSDK(): Int = Build.VERSION.SDK_INT

    fun getSupportABIs(): List<String> = Build.SUPPORTED_ABIS.toList()
}
