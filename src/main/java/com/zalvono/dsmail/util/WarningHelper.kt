/*
 * Decides whether the drawer setting should show a warning: it does when the mail work
 * environment's connection manager holds a login exception or the quota info reports full. Each
 * helper fetches its manager from StatusManager on every call, so nothing is cached here.
 */
package com.zalvono.dsmail.util

import com.zalvono.dsmail.model.data.MailClientQuotaInfo
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

object WarningHelper {

    private fun getWorkEnvironment(): WorkEnvironment {
        return StatusManager.getMailWorkEnvironmentInstance()
    }

    private fun getConnectionManager(): ConnectionManager {
        return getWorkEnvironment().connectionManager
    }

    private fun getAccountManager(): AccountManager {
        return StatusManager.getAccountManagerInstance()
    }

    /**
     * Whether a warning should be shown on the drawer setting
     * (login exception present or mail quota full).
     */
    @JvmStatic
    @JvmOverloads
    fun showDrawerSettingWarning(quotaInfo: MailClientQuotaInfo? = null): Boolean {
        // The login check runs first and short-circuits, so quota info is not read while a login
        // exception is present.
        return checkByLoginException() || checkByQuotaFull(quotaInfo)
    }

    private fun checkByQuotaFull(quotaInfo: MailClientQuotaInfo? = null): Boolean {
        // A quota passed by the caller wins; with null, the account manager's current quota info
        // is used instead.
        return ((quotaInfo ?: getAccountManager().quotaInfo)).isFull
    }

    private fun checkByLoginException(): Boolean {
        return getConnectionManager().loginException != null
    }

}
