/*
 * Handles logout on the device: it clears all cached data, marks the environment as not logged in,
 * clears the stored connection directory and the logout-related preferences, and then cancels the
 * works still running on the connection manager.
 */
package com.zalvono.dsmail.model.work.loginlogout

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.AbstractWork

class MailPlusLogoutComplexWork(private val workEnvironment: MailWorkEnvironment) : AbstractWork<Unit>(workEnvironment) {

    override fun onWork() {
        val connectionManager = workEnvironment.connectionManager

        // clear db cache before clearing webapi connection data
        StatusManager.getCacheManagerInstance().clearAllData()
        workEnvironment.isLoginSuccess = false
        workEnvironment.connectionDataStore.clearConnectionDir()

        PreferenceUtilities.clearWhenLogout()

        // Cancelling runs last, after all local state has already been cleared.
        connectionManager.cancelAllWorkingWork()
    }
}
