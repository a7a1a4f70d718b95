package com.zalvono.sylibx.inappupdate.common

import android.app.Activity
import android.content.Context

/**
 * Looks for a newer apk of the app, downloads and installs it; see [register].
 */
abstract class BaseInAppUpdateManager(context: Context) : BaseInAppUpdatePreferenceManager(context) {

    /**
     * Starts the update flow for the activity: an IMMEDIATE update must be taken (or the user
     * leaves), a FLEXIBLE one is offered now and then.
     */
    abstract fun register(activity: Activity,
                          appUpdateType: Const.AppUpdateType = Const.AppUpdateType.FLEXIBLE,
                          callBack: CallBack? = null,
                          skipInAppUpdate: Boolean = false)

    abstract fun unregister()

    /** The result of the installer started for the downloaded apk. */
    abstract fun onActivityResult(resultCode: Int)
}
