/*
 * Holds the ways of logging out. Most of them finish the cache deinitialisation work, log out
 * locally and start the logout work with no handler. The switch variant runs the same steps inside
 * the logout work's callbacks and then reports back through onFinish.
 */
package com.zalvono.dsmail.util

import android.app.Activity
import com.zalvono.dsmail.LaunchUtils
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler

object LogoutUtils{

    @JvmStatic
    fun logoutWhenConnectionDataNotFound(loginManager: LoginManager) {
        logoutWithoutProgress(loginManager)
    }

    fun logoutWhenCurrentLoginDataNotFound(loginManager: LoginManager) {
        logoutWithoutProgress(loginManager)
    }

    @JvmStatic
    fun logoutWithRemoveData(activity: Activity, loginManager: LoginManager) {
        HistoryUtils.removeCurrentAccountData(activity)
        LaunchUtils.launchHistoryLogin(activity)
        logoutWithoutProgress(loginManager)
    }

    /**
     * Finishes the cache work before logging out locally, and then starts the logout work without
     * a status handler, so it shows no progress.
     */
    private fun logoutWithoutProgress(loginManager: LoginManager) {

        StatusManager.getCacheManagerInstance().finishDeinitializationWork()
        loginManager.logout()
        loginManager.executeLogoutWork(null)
    }

    /**
     * The cache work is finished in onPre, and the local logout and onFinish are placed in
     * onPostFinally rather than in a success-only hook, while exceptions are only printed.
     */
    fun logoutForSwitch(loginManager: LoginManager, onFinish: () -> Unit) {
        loginManager.executeLogoutWork(object : SimpleWorkStatusHandler<Unit>() {
            override fun onPre() {
                super.onPre()
                StatusManager.getCacheManagerInstance().finishDeinitializationWork()

            }

            override fun onPostException(exception: Exception) {
                super.onPostException(exception)
                exception.printStackTrace()
            }

            override fun onPostFinally() {
                super.onPostFinally()
                loginManager.logout()
                onFinish()
            }

        })

    }
}
