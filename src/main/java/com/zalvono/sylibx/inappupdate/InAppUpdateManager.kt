/*
 * Runs an in-app update flow. It fetches a remote APK description and checks that the APK is newer
 * than the installed app and fits the device. It then either asks for an immediate update or, for
 * flexible updates, waits until a randomly chosen expiry time before offering a download. The
 * single instance registers on the default EventBus when it is built, and receives
 * ApkDownloadDoneEvent on the main thread to close the progress dialog and show the result. The
 * activity and callback are held weakly, so dialogs and installation return early when the
 * activity is gone. Background work runs on GlobalScope with Dispatchers.IO and switches to Main
 * for callbacks and UI.
 */
package com.zalvono.sylibx.inappupdate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.preference.PreferenceCategory
import com.zalvono.sylibx.inappupdate.common.BaseInAppUpdateManager
import com.zalvono.sylibx.inappupdate.common.BaseInAppUpdatePreferenceManager.CallBack
import com.zalvono.sylibx.inappupdate.common.Const
import com.zalvono.sylibx.switchaccount.core.manager.ProgressDialogManager
import com.zalvono.sylibx.inappupdate.common.R
import com.zalvono.sylibx.inappupdate.common.ext.require
import com.zalvono.sylibx.inappupdate.common.helper.InAppUpdateDialogHelper
import com.zalvono.sylibx.inappupdate.common.helper.PackageHelper
import com.zalvono.sylibx.inappupdate.common.model.ApkDownloadInfoVo
import com.zalvono.sylibx.inappupdate.common.util.PropertiesUtil
import com.zalvono.sylibx.inappupdate.helper.InstallApkHelper
import com.zalvono.sylibx.inappupdate.model.ApkDownloadDoneEvent
import com.zalvono.sylibx.inappupdate.receiver.ChinaNotificationReceiver
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The constructor is private; instances come only from getInstance, which passes the application
 * context.
 */
class InAppUpdateManager private constructor(context: Context) : BaseInAppUpdateManager(context) {

    companion object {
        private val TAG = InAppUpdateManager::class.java.simpleName

        private var instance: InAppUpdateManager? = null

        @JvmStatic
        fun getInstance(context: Context): InAppUpdateManager {
            if (instance == null) {
                synchronized(InAppUpdateManager::class) {
                    instance = InAppUpdateManager(context.applicationContext)
                }
            }
            // instance is a mutable var, so Kotlin cannot smart cast it, and the elvis supplies
            // the non-null return type.
            return instance ?: throw RuntimeException("InAppUpdateManager init fail")
        }
    }

    /**
     * From construction on, this instance receives ApkDownloadDoneEvent through onMessageEvent.
     */
    init {
        InstallApkHelper.init(appContext)
        EventBus.getDefault().register(this)
    }

    private var progressDialogManager: ProgressDialogManager? = null
    /**
     * Set by register and by both initPreference overloads, and cleared by unregister. When it is
     * empty, showDialogBeforeDownload, installApk and onMessageEvent return early.
     */
    private var weakReferenceActivity: WeakReference<Activity>? = null
    /**
     * Read back in onMessageEvent to get isCurrentLogin and to offer the immediate update again
     * after a failed download.
     */
    private var weakReferenceCallBack: WeakReference<CallBack?>? = null

    override fun register(activity: Activity, appUpdateType: Const.AppUpdateType, callBack: CallBack?, skipInAppUpdate: Boolean) {
        if (skipInAppUpdate) {
            return
        }
        // For example, with checkAutomatically false a FLEXIBLE request returns without storing
        // references, while IMMEDIATE always goes on.
        if (!checkAutomatically && appUpdateType != Const.AppUpdateType.IMMEDIATE) {
            return
        }

        weakReferenceActivity = WeakReference(activity)
        weakReferenceCallBack = WeakReference(callBack)

        internalUpdate(activity, appUpdateType, callBack)
    }

    override fun unregister() {
        weakReferenceActivity?.clear()
    }

    /**
     * Display check update UI.
     */
    override fun initPreference(isCurrentLogin: Boolean, activity: Activity, updatePreferenceCategory: PreferenceCategory) {
        weakReferenceActivity = WeakReference(activity)
        super.initPreference(isCurrentLogin, activity, updatePreferenceCategory)
    }

    override fun initPreference(isCurrentLogin: Boolean, activity: Activity, updatePreferenceCategory: android.preference.PreferenceCategory) {
        weakReferenceActivity = WeakReference(activity)
        super.initPreference(isCurrentLogin, activity, updatePreferenceCategory)
    }

    private fun internalUpdate(activity: Activity, appUpdateType: Const.AppUpdateType, callBack: CallBack?) {
        val apkFileUrl = InstallApkHelper.getApkFileUrl()
        // A downloaded APK that has not expired skips the network check, and the completion
        // notification and dialog are shown again.
        if (apkFileUrl != null && !InstallApkHelper.isFileExpired()) {
            showNotificationForAppDownloadComplete(apkFileUrl)
            InAppUpdateDialogHelper.showAppDownloadCompleteDialog(callBack?.isCurrentLogin ?: true, activity)
        } else {
            internalCheckLatestApkVersion(activity, appUpdateType, callBack, true)
        }
    }

    /**
     * With doActionIfUpdateAvailable false, the result is only reported to the callback. With
     * true, the flow goes on into doActionOnUpdateAvailable on the IO coroutine.
     */
    private fun internalCheckLatestApkVersion(activity: Activity, appUpdateType: Const.AppUpdateType, callBack: CallBack?, doActionIfUpdateAvailable: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            val apkDownloadInfoVo = InstallApkHelper.fetchApkDownloadInfo()
            when {
                // A null fetch is reported with no info. A fetched but unsuitable APK passes its
                // info along.
                apkDownloadInfoVo == null -> {
                    withContext(Dispatchers.Main) {
                        callBack?.onUpdateNotAvailable(appUpdateType, null)
                    }
                    return@launch
                }
                isUpdateAvailable(apkDownloadInfoVo).not() -> {
                    withContext(Dispatchers.Main) {
                        callBack?.onUpdateNotAvailable(appUpdateType, apkDownloadInfoVo)
                    }
                    return@launch
                }
                else -> {
                    withContext(Dispatchers.Main) {
                        callBack?.onUpdateAvailable(appUpdateType, apkDownloadInfoVo)
                    }
                }
            }

            // Reached only from the else branch, since the other two branches return from the
            // launch.
            if (doActionIfUpdateAvailable) {
                doActionOnUpdateAvailable(activity, appUpdateType, callBack, apkDownloadInfoVo)
            }
        }
    }

    private suspend fun doActionOnUpdateAvailable(activity: Activity, appUpdateType: Const.AppUpdateType, callBack: CallBack?, apkDownloadInfoVo: ApkDownloadInfoVo) {
        when (appUpdateType) {
            Const.AppUpdateType.IMMEDIATE -> {
                showStartImmediateUpdateDialog(activity, callBack, apkDownloadInfoVo.url)
            }
            else -> {
                // isUpdateAvailable has already returned false for a null url, so url is set here.
                // A null versionCode skips the flexible path without notice.
                apkDownloadInfoVo.apkInfo?.versionCode?.let { availableVersion ->
                    internalFlexibleUpdate(apkDownloadInfoVo.url.require(), availableVersion)
                }
            }
        }
    }

    private suspend fun showStartImmediateUpdateDialog(activity: Activity, callBack: CallBack?, downloadUrl: String?) {
        withContext(Dispatchers.Main) {
            // Confirming creates and shows the progress dialog and then starts an IMMEDIATE
            // download, so onMessageEvent can hide the dialog later. Denying asks the callback to
            // log out.
            InAppUpdateDialogHelper.showStartImmediateUpdateDialog(callBack?.isCurrentLogin ?: true, activity, {
                initProgressDialogManager()
                showProgressDialog()
                internalDownload(downloadUrl, Const.AppUpdateType.IMMEDIATE)
            }, {
                if (callBack != null) {
                    callBack.doLogoutIfDenyImmediateUpdate()
                }
            })
        }
    }

    override fun checkLatestApkVersion(callBack: CallBack, activity: Activity) {
        // IMMEDIATE is only the type reported to the callback; no dialog or download follows,
        // because doActionIfUpdateAvailable is false.
        internalCheckLatestApkVersion(activity, Const.AppUpdateType.IMMEDIATE, callBack, false)
    }

    override fun updateToLatestApk(downloadUrl: String?, activity: Activity) {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        } else {
            internalDownload(downloadUrl)
        }
    }

    internal fun internalDownload(urlLink: String?, appUpdateType: Const.AppUpdateType = Const.AppUpdateType.FLEXIBLE) {
        // A null URL returns without launching. Old temporary APKs are cleared and joined first,
        // so the clearing finishes before the new request starts.
        urlLink ?: return
        GlobalScope.launch(Dispatchers.IO) {
            InstallApkHelper.clearTempApks().join()
            InstallApkHelper.requestDownload(appContext, urlLink, appUpdateType)
        }
    }

    /**
     * Checks that url, apkInfo, apkInfo.versionCode, apkInfo.minSDK and apkInfo.abi
     * have a value, and that the apk is newer than the installed one and fits the
     * device SDK and ABIs.
     *
     * @return false if a value is missing or the apk does not fit
     */
    private fun isUpdateAvailable(apkDownloadInfoVo: ApkDownloadInfoVo): Boolean {
        apkDownloadInfoVo.url ?: return false
        val apkInfo = apkDownloadInfoVo.apkInfo ?: return false

        var isAvailable = true

        // Only the first matching branch runs, so any single failure gives false.
        when {
            apkInfo.versionCode == null ||
                    apkInfo.minSDK == null ||
                    apkInfo.abi == null -> isAvailable = false

            // For example, installed version 120 and offered versionCode 120 gives false; 121
            // passes this check.
            PackageHelper.getCurrentPackageVersion(appContext) >= apkInfo.versionCode.require() -> isAvailable = false
            PackageHelper.getDeviceSDK() < apkInfo.minSDK.require() -> isAvailable = false
            // Passes if at least one device ABI is in the APK's abi list; an empty abi list never
            // passes.
            PackageHelper.getSupportABIs().intersect(apkInfo.abi.require()).isEmpty() -> isAvailable = false
        }

        return isAvailable
    }

    /**
     * Shows the download dialog once the random expire day (14~28 days) has passed.
     */
    private suspend fun internalFlexibleUpdate(urlLink: String, availableVersion: Int) {
        val currentTime = System.currentTimeMillis()
        val expireDay = preferencesHelper.expireDay

        // A zero expireDay means no timer has been set yet. The first call only schedules one and
        // shows nothing, so the dialog can appear only on a later check.
        if (expireDay == 0L) {
            // First time, generate the expire day.
            setExpireDay()
        } else if (currentTime > expireDay || PropertiesUtil.getProperty("debug.ignoreExpireDay", false)) {
            updateAvailableAppVersion(availableVersion)

            // After a deny the flag stays false until a higher version is seen, so the same
            // version is not offered again.
            if (preferencesHelper.getIsNeedToCheckUpdateApp()) {
                withContext(Dispatchers.Main) {
                    showDialogBeforeDownload(urlLink)
                }
            }
        }
    }

    private fun updateAvailableAppVersion(availableVersion: Int) {
        // For example, last checked 120 and now 121 sets the flag and stores 121; a second check
        // of 121 leaves the flag unchanged.
        if (availableVersion > preferencesHelper.lastCheckAvailableVersion) {
            setIsNeedToCheckUpdateApp(true)
        }

        preferencesHelper.lastCheckAvailableVersion = availableVersion
    }

    private fun showDialogBeforeDownload(urlLink: String) {
        val activity = weakReferenceActivity?.get()
        // When the activity was collected, destroyed or finishing, no dialog appears and expireDay
        // is kept, so the next check tries again.
        if (activity?.isDestroyed == true || activity?.isFinishing == true) {
            return
        }

        activity ?: return
        AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update))
                .setMessage(activity.getString(R.string.download_latest_version))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.str_ok)) { _, _ ->
                    internalDownload(urlLink)
                    // Resetting to zero makes the next flexible check schedule a new random wait
                    // instead of prompting.
                    resetExpireDay()
                }
                .setNegativeButton(activity.getString(R.string.deny)) { _, _ ->
                    setIsNeedToCheckUpdateApp(false)
                }
                .show()
    }

    private fun setExpireDay() {
        val currentTime = System.currentTimeMillis()
        val days = (14..28).random()
        Log.d(TAG, "Random generate expire days: $days")
        // For example, 20 days adds 20 * 86,400,000 = 1,728,000,000 ms to now. The Long factor
        // comes last, and the Int part before it stays small.
        preferencesHelper.expireDay = currentTime + days * 24 * 60 * 60 * 1000L
    }

    private fun resetExpireDay() {
        preferencesHelper.expireDay = 0L
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ApkDownloadDoneEvent) {
        // Hidden before the activity check, so the dialog closes even if the activity is gone.
        hideProgressDialog()

        val activity = weakReferenceActivity?.get() ?: return
        val callBack = weakReferenceCallBack?.get()
        val isCurrentLogin = callBack?.isCurrentLogin ?: true
        if (event.isSuccess) {
            showNotificationForAppDownloadComplete(event.fileUrl)
            InAppUpdateDialogHelper.showAppDownloadCompleteDialog(isCurrentLogin, activity)
        } else if (event.appUpdateType == Const.AppUpdateType.IMMEDIATE && isCurrentLogin) {
            // With no dispatcher this uses Dispatchers.Default; the suspend function switches to
            // Main for the dialog.
            GlobalScope.launch {
                showStartImmediateUpdateDialog(activity, callBack, event.downloadUrl)
            }
        }
    }

    private fun showNotificationForAppDownloadComplete(fileUrl: String?) {
        val context = appContext
        val intent = Intent(context, ChinaNotificationReceiver::class.java)
        intent.action = "com.zalvono.sylibx.inappupdate.china.ACTION_COMPLETE_UPDATE"
        // Carries the downloaded file's URL to ChinaNotificationReceiver under the extra_file_url
        // key.
        intent.putExtra("extra_file_url", fileUrl)
        notificationHelper.showNotificationForAppUpdateComplete(context, intent)
    }

    internal fun installApk(fileUrl: String) {
        val activity = weakReferenceActivity?.get()
        if (activity?.isDestroyed == true || activity?.isFinishing == true) {
            return
        }

        activity ?: return
        try {
            val uri = Uri.parse(fileUrl)
            // toFile accepts only file-scheme URIs and throws otherwise. The exception is logged
            // by the catch below, and no install starts.
            val file = uri.toFile()

            // FileProvider turns the file into a content URI, and the read-grant flag lets the
            // installer open it.
            val fileProvider = FileProvider.getUriForFile(appContext, Const.getFileProviderAuthority(appContext), file)
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            intent.data = fileProvider
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivityForResult(intent, 185)
        } catch (e: Exception) {
            Log.e(TAG, "installApk", e)
        }
    }

    internal fun initProgressDialogManager() {
        GlobalScope.launch(Dispatchers.Main) {
            if (weakReferenceActivity?.get() != null) {
                // The manager binds to whichever activity the weak reference holds when this runs
                // on the main thread.
                progressDialogManager = ProgressDialogManager(weakReferenceActivity?.get().require())
            }
        }
    }

    internal fun showProgressDialog() {
        GlobalScope.launch(Dispatchers.Main) {
            progressDialogManager?.showProgressDialog()
        }
    }

    private fun hideProgressDialog() {
        GlobalScope.launch(Dispatchers.Main) {
            progressDialogManager?.hideProgressDialog()
        }
    }

    override fun onActivityResult(resultCode: Int) {

    }
}
