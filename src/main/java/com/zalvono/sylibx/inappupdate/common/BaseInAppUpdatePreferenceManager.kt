package com.zalvono.sylibx.inappupdate.common

import android.app.Activity
import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.zalvono.sylibx.inappupdate.common.helper.InAppUpdateNotificationHelper
import com.zalvono.sylibx.inappupdate.common.helper.InAppUpdatePreferencesHelper
import com.zalvono.sylibx.inappupdate.common.helper.PackageHelper
import com.zalvono.sylibx.inappupdate.common.model.ApkDownloadInfoVo

/**
 * The stored state of the update check and the update entry of the settings screen: one row
 * that shows the installed version and, when tapped, looks for a newer apk and downloads it.
 */
abstract class BaseInAppUpdatePreferenceManager(context: Context) {

    /** Told the outcome of an update check; also tells whether a user is logged in. */
    interface CallBack {
        var isCurrentLogin: Boolean

        fun doLogoutIfDenyImmediateUpdate()

        fun onUpdateNotAvailable(appUpdateType: Const.AppUpdateType, apkDownloadInfoVo: ApkDownloadInfoVo?)

        fun onUpdateAvailable(appUpdateType: Const.AppUpdateType, apkDownloadInfoVo: ApkDownloadInfoVo?)
    }

    protected val appContext: Context = context.applicationContext ?: context
    protected val preferencesHelper = InAppUpdatePreferencesHelper(appContext)
    protected val notificationHelper = InAppUpdateNotificationHelper()

    protected val checkAutomatically: Boolean
        get() = preferencesHelper.checkAutomatically

    protected fun setIsNeedToCheckUpdateApp(isNeed: Boolean) {
        preferencesHelper.setIsNeedToCheckUpdateApp(isNeed)
    }

    abstract fun checkLatestApkVersion(callBack: CallBack, activity: Activity)

    abstract fun updateToLatestApk(downloadUrl: String?, activity: Activity)

    open fun initPreference(isCurrentLogin: Boolean, activity: Activity, updatePreferenceCategory: PreferenceCategory) {
        updatePreferenceCategory.removeAll()
        val preference = Preference(updatePreferenceCategory.context).apply {
            key = PREF_KEY_UPDATE
            setTitle(R.string.download_latest_version)
            summary = getVersionName()
            isIconSpaceReserved = false
            setOnPreferenceClickListener {
                checkLatestApkVersion(generateCheckCallBack(isCurrentLogin, activity), activity)
                true
            }
        }
        updatePreferenceCategory.addPreference(preference)
    }

    @Suppress("DEPRECATION")
    open fun initPreference(isCurrentLogin: Boolean, activity: Activity, updatePreferenceCategory: android.preference.PreferenceCategory) {
        updatePreferenceCategory.removeAll()
        val preference = android.preference.Preference(updatePreferenceCategory.context).apply {
            key = PREF_KEY_UPDATE
            setTitle(R.string.download_latest_version)
            summary = getVersionName()
            setOnPreferenceClickListener {
                checkLatestApkVersion(generateCheckCallBack(isCurrentLogin, activity), activity)
                true
            }
        }
        updatePreferenceCategory.addPreference(preference)
    }

    private fun generateCheckCallBack(isLogin: Boolean, activity: Activity): CallBack = object : CallBack {
        override var isCurrentLogin: Boolean = isLogin

        override fun doLogoutIfDenyImmediateUpdate() {
            // A check started from the settings never forces an update.
        }

        override fun onUpdateNotAvailable(appUpdateType: Const.AppUpdateType, apkDownloadInfoVo: ApkDownloadInfoVo?) {
            // Nothing newer: the row keeps showing the installed version.
        }

        override fun onUpdateAvailable(appUpdateType: Const.AppUpdateType, apkDownloadInfoVo: ApkDownloadInfoVo?) {
            updateToLatestApk(apkDownloadInfoVo?.url, activity)
        }
    }

    private fun getVersionName(): String? =
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
                    ?: PackageHelper.getCurrentPackageVersion(appContext).toString()

    companion object {
        private const val PREF_KEY_UPDATE = "in_app_update"
    }
}
