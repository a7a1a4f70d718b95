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
 * that shows the installed version, then whether the update server offers a newer apk and its
 * version; when tapped, it looks again and downloads the newer apk.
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
                checkLatestApkVersion(generateCheckCallBack(isCurrentLogin, activity, true) { summary = it }, activity)
                true
            }
        }
        updatePreferenceCategory.addPreference(preference)
        checkLatestApkVersion(generateCheckCallBack(isCurrentLogin, activity, false) { preference.summary = it }, activity)
    }

    @Suppress("DEPRECATION")
    open fun initPreference(isCurrentLogin: Boolean, activity: Activity, updatePreferenceCategory: android.preference.PreferenceCategory) {
        updatePreferenceCategory.removeAll()
        val preference = android.preference.Preference(updatePreferenceCategory.context).apply {
            key = PREF_KEY_UPDATE
            setTitle(R.string.download_latest_version)
            summary = getVersionName()
            setOnPreferenceClickListener {
                checkLatestApkVersion(generateCheckCallBack(isCurrentLogin, activity, true) { summary = it }, activity)
                true
            }
        }
        updatePreferenceCategory.addPreference(preference)
        checkLatestApkVersion(generateCheckCallBack(isCurrentLogin, activity, false) { preference.summary = it }, activity)
    }

    /**
     * Shows the outcome of a check in the update row ([showResult]); on a newer apk, [download]
     * starts its download (the row chosen), else the row just offers it (the section set up).
     */
    private fun generateCheckCallBack(isLogin: Boolean, activity: Activity, download: Boolean,
                                      showResult: (String) -> Unit): CallBack = object : CallBack {
        override var isCurrentLogin: Boolean = isLogin

        override fun doLogoutIfDenyImmediateUpdate() {
            // A check started from the settings never forces an update.
        }

        override fun onUpdateNotAvailable(appUpdateType: Const.AppUpdateType, apkDownloadInfoVo: ApkDownloadInfoVo?) {
            // Without an answer from the update server the row keeps showing the installed version.
            apkDownloadInfoVo ?: return
            showResult(appContext.getString(R.string.update_not_available, getVersionName()))
        }

        override fun onUpdateAvailable(appUpdateType: Const.AppUpdateType, apkDownloadInfoVo: ApkDownloadInfoVo?) {
            showResult(appContext.getString(R.string.update_available, apkDownloadInfoVo?.apkInfo?.versionCode))
            if (download) {
                updateToLatestApk(apkDownloadInfoVo?.url, activity)
            }
        }
    }

    private fun getVersionName(): String? =
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
                    ?: PackageHelper.getCurrentPackageVersion(appContext).toString()

    companion object {
        private const val PREF_KEY_UPDATE = "in_app_update"
    }
}
