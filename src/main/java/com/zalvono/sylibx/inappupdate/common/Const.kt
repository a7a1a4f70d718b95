package com.zalvono.sylibx.inappupdate.common

import android.content.Context

object Const {

    /**
     * IMMEDIATE: the app cannot be used without the update. FLEXIBLE: the update is offered and
     * can be put off.
     */
    enum class AppUpdateType {
        IMMEDIATE,
        FLEXIBLE
    }

    /** Authority of the app's FileProvider, through which the installer reads the downloaded apk. */
    fun getFileProviderAuthority(context: Context): String = context.packageName + ".fileprovider"
}
