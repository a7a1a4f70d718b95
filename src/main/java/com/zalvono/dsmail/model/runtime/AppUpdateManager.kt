/*
 * Chooses how the app asks for an update by comparing the server's compatibility version with the
 * client's architecture version. The server's architecture version is compared with the client's.
 * A client newer than the server shows a server-update dialog. A client older than the server
 * forces an immediate in-app update. A missing or matching version falls back to a flexible
 * update. Every dialog and denial path in the blocking cases ends in a logout through LogoutUtils.
 * Registration, activity results and unregistration all go to one lazily created
 * InAppUpdateManager.
 */
package com.zalvono.dsmail.model.runtime

import android.app.Activity
import android.content.Context
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.util.loginlogout.LogoutUtils
import com.zalvono.sylibx.inappupdate.InAppUpdateManager
import com.zalvono.sylibx.inappupdate.common.BaseInAppUpdatePreferenceManager
import com.zalvono.sylibx.inappupdate.common.Const
import com.zalvono.sylibx.inappupdate.common.helper.InAppUpdateDialogHelper
import com.zalvono.sylibx.inappupdate.common.model.ApkDownloadInfoVo
import javax.inject.Inject

class AppUpdateManager @Inject constructor(
    val accountManager: AccountManager,
    val loginManager: LoginManager,
    val context: Context
) {

    companion object {
        const val defaultServerCompatibilityVersion = "1.0.0"
        private const val clientFunctionVersion = 0
        private const val clientArchitectureVersion = 1
        private const val defaultServerFunctionVersion = 0
        private const val defaultServerMinorVersion = 0
        private const val defaultServerArchitectureVersion = 1

        // The architecture version is the first dot-separated part of the compatibility version
        fun getServerArchitectureVersion(compatibilityVersion: String): Int {
            // For example, "2.1.0" yields 2. The first part must parse as an integer, or toInt
            // throws NumberFormatException.
            return compatibilityVersion.split('.').run {
                if (this.isNotEmpty()) get(0).toInt() else defaultServerArchitectureVersion
            }
        }
    }

    /**
     * Created on first use, so the instance is only fetched once an update path or lifecycle call
     * needs it.
     */
    private val inAppUpdateManager by lazy {
        InAppUpdateManager.getInstance(context)
    }

    fun register(activity: Activity, isLogin: Boolean) {
        accountManager.compatibilityVersion?.let {
            FirebaseEventUtil.logGetServerCompatibleVersion(it)
            val serverArchVer = getServerArchitectureVersion(it)
            // With the client at 1, a server version of "0.9.0" gives 0 and shows the server
            // dialog, while "2.0.0" gives 2 and forces an immediate update.
            if (clientArchitectureVersion > serverArchVer) {
                showUpdateServerDialog(activity, isLogin)
                // Returning here keeps the flexible update below from also being registered.
                return
            } else if (clientArchitectureVersion < serverArchVer) {
                immediateUpdate(activity, isLogin)
                return
            }
        }
        // Reached when the compatibility version is null or its architecture part equals the
        // client's.
        flexibleUpdate(activity)
    }

    fun onActivityResult(resultCode: Int) {
        inAppUpdateManager.onActivityResult(resultCode)
    }

    fun unRegister() {
        inAppUpdateManager.unregister()
    }

    private fun flexibleUpdate(activity: Activity) {
        inAppUpdateManager.register(activity)
    }

    private fun immediateUpdate(activity: Activity, isLogin: Boolean) {
        inAppUpdateManager.register(
            activity,
            Const.AppUpdateType.IMMEDIATE,
            object : BaseInAppUpdatePreferenceManager.CallBack {
                // Starts from the caller's login state, and the library can change it through the
                // setter.
                private var currentLogin = isLogin

                override var isCurrentLogin: Boolean
                    get() = currentLogin
                    set(value) {
                        currentLogin = value
                    }

                // When the user refuses the required update, they are logged out.
                override fun doLogoutIfDenyImmediateUpdate() {
                    LogoutUtils.logoutWhenNeedUpdate(loginManager, activity)
                }

                override fun onUpdateNotAvailable(
                    appUpdateType: Const.AppUpdateType,
                    apkDownloadInfoVo: ApkDownloadInfoVo?
                ) {
                    showImmediateUpdateNotAvailableDialog(activity, apkDownloadInfoVo, isLogin)
                }

                override fun onUpdateAvailable(
                    appUpdateType: Const.AppUpdateType,
                    apkDownloadInfoVo: ApkDownloadInfoVo?
                ) {
                    //do nothing
                }
            }
        )
    }

    internal fun showImmediateUpdateNotAvailableDialog(
        activity: Activity,
        apkDownloadInfoVo: ApkDownloadInfoVo?,
        isLogin: Boolean
    ) {
        InAppUpdateDialogHelper.showImmediateUpdateNotAvailableDialog(isLogin, activity, apkDownloadInfoVo) {
            LogoutUtils.logoutWhenNeedUpdate(loginManager, activity)
        }
    }

    private fun showUpdateServerDialog(activity: Activity, isLogin: Boolean) {
        InAppUpdateDialogHelper.showUpdateServerDialog(isLogin, activity) {
            LogoutUtils.logoutWhenNeedUpdate(loginManager, activity)
        }
    }
}
