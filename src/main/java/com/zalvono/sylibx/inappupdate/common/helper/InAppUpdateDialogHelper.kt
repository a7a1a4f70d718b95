package com.zalvono.sylibx.inappupdate.common.helper

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.zalvono.sylibx.inappupdate.InAppUpdateManager
import com.zalvono.sylibx.inappupdate.common.R
import com.zalvono.sylibx.inappupdate.common.model.ApkDownloadInfoVo
import com.zalvono.sylibx.inappupdate.helper.InstallApkHelper
import java.text.MessageFormat

/**
 * The dialogs of the update flow. Where the user must leave (the app and the server do not fit),
 * a logged-in user is offered to log out, others just confirm.
 */
object InAppUpdateDialogHelper {

    /** The new apk is downloaded: offer to install it now. */
    fun showAppDownloadCompleteDialog(isCurrentLogin: Boolean, activity: Activity) {
        if (isGone(activity)) {
            return
        }
        val appName = activity.applicationInfo.loadLabel(activity.packageManager).toString()
        AlertDialog.Builder(activity)
                .setTitle(R.string.update)
                .setMessage(MessageFormat.format(activity.getString(R.string.download_complete), appName))
                .setCancelable(!isCurrentLogin)
                .setPositiveButton(R.string.update) { _, _ ->
                    InstallApkHelper.getApkFileUrl()?.let {
                        InAppUpdateManager.getInstance(activity).installApk(it)
                    }
                }
                .setNegativeButton(R.string.str_cancel, null)
                .show()
    }

    /** An update is required: download it ([onUpdate]) or refuse ([onDeny]). */
    fun showStartImmediateUpdateDialog(isCurrentLogin: Boolean, activity: Activity, onUpdate: () -> Unit, onDeny: () -> Unit) {
        if (isGone(activity)) {
            return
        }
        AlertDialog.Builder(activity)
                .setTitle(R.string.update)
                .setMessage(R.string.download_latest_version)
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok) { _, _ -> onUpdate() }
                .setNegativeButton(if (isCurrentLogin) R.string.logout_title else R.string.deny) { _, _ -> onDeny() }
                .show()
    }

    /** An update is required but none fits this device: the app cannot work with the server. */
    fun showImmediateUpdateNotAvailableDialog(isLogin: Boolean, activity: Activity,
                                              @Suppress("UNUSED_PARAMETER") apkDownloadInfoVo: ApkDownloadInfoVo?,
                                              onConfirm: () -> Unit) {
        showServerNotSupportedDialog(isLogin, activity, onConfirm)
    }

    /** The server is older than this app supports: it must be updated first. */
    fun showUpdateServerDialog(isLogin: Boolean, activity: Activity, onConfirm: () -> Unit) {
        showServerNotSupportedDialog(isLogin, activity, onConfirm)
    }

    private fun showServerNotSupportedDialog(isLogin: Boolean, activity: Activity, onConfirm: () -> Unit) {
        if (isGone(activity)) {
            return
        }
        AlertDialog.Builder(activity)
                .setTitle(R.string.update)
                .setMessage(R.string.error__login__bee_not_support)
                .setCancelable(false)
                .setPositiveButton(if (isLogin) R.string.logout_title else R.string.str_ok) { _, _ -> onConfirm() }
                .show()
    }

    private fun isGone(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed
}
