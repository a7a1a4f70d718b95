package com.zalvono.sylibx.applog.ui

import android.content.Context
import android.content.Intent
import com.zalvono.sylibx.applog.core.SyLog

/**
 * Entry to the log screen and the log setting. The setting is read from the context given to
 * [SyLog.init]; before that it reads as off and cannot be changed.
 */
object SyLogUi {

    /** Whether the app keeps its log in files (the log setting). */
    @JvmStatic
    fun isLogSettingEnabled(): Boolean = SyLog.appContext?.let { SyLog.isFileLogEnabled(it) } ?: false

    @JvmStatic
    fun setSettingEnabled(enabled: Boolean) {
        SyLog.appContext?.let { SyLog.setFileLogEnabled(it, enabled) }
    }

    /** Opens the log screen: the log setting and the kept log files. */
    @JvmStatic
    fun getLaunchSettingIntent(context: Context): Intent = Intent(context, AppLogActivity::class.java)
}
