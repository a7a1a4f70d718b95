package com.zalvono.sylibx.inappupdate.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalvono.sylibx.inappupdate.helper.InstallApkHelper

/**
 * Use to verify that apk installed successfully, if yes then clear local temp apk files.
 */
class AppUpdateReceiver : BroadcastReceiver() {

    /**
     * App update finished and [Intent.ACTION_MY_PACKAGE_REPLACED] will receive.
     **/
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent?.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            InstallApkHelper.init(context)
            InstallApkHelper.clearTempApks()
        }
    }
}
