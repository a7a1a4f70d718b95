/*
 * Decides whether the calendar plugin may be used: the account and the mail server must both
 * support it, and the preference for a work environment must turn it on.
 */
package com.zalvono.dsmail.model.calendar

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import kotlin.jvm.JvmStatic

object CalendarPluginUtils {
    @JvmStatic
    val isSupportCalendarPlugin: Boolean
        get() {
            return StatusManager.getAccountManagerInstance().isSupportSynoCalendar &&
                MailPlusServerInfoManager.isSupportCalendarPlugin
        }

    @JvmStatic
    val isCalendarPluginEnabled: Boolean
        get() {
            val mailWorkEnvironmentInstance = StatusManager.getMailWorkEnvironmentInstance()
            // Uses the current mail work environment from StatusManager.
            return isCalendarPluginEnabled(mailWorkEnvironmentInstance)
        }

    fun isCalendarPluginEnabled(workEnvironment: WorkEnvironment): Boolean {
        // The support check runs first; if it is false, the preference is never read.
        return isSupportCalendarPlugin && PreferenceUtilities.getEnableCalendar(workEnvironment)
    }
}
