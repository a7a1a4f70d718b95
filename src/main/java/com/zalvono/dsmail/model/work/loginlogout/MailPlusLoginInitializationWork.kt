/*
 * Runs the batch of requests made after a login: package list, usage limit when the server
 * supports it, client settings, client info, general settings, and calendar user sync when the
 * server supports the calendar plugin. Child works keep running when one of them fails.
 * onPostHandleChildResponse collects each child's exception into exceptionList, except those from
 * PackageListWork and CalendarPackagePermissionException. handleResponse first runs the base
 * handling, then throws one WorkException holding everything collected, so several failures
 * surface together.
 */
package com.zalvono.dsmail.model.work.loginlogout

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.work.MailClientInfoGetInfoWork
import com.zalvono.dsmail.model.work.MailClientSettingWork
import com.zalvono.dsmail.model.work.MailServerGetUsageLimitWork
import com.zalvono.dsmail.model.work.PackageListWork
import com.zalvono.dsmail.model.work.SettingGeneralGetWork
import com.zalvono.dsmail.model.work.calendar.CalendarSyncUserWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.net.exception.CalendarPackagePermissionException
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.net.exceptions.WorkException
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork

/**
 * List of continuous Works:
 *
 *  * PackageListWork
 *  * MailServerGetUsageLimitWork
 *  * MailClientSettingWork
 *  * MailClientInfoGetInfoWork
 *  * SettingGeneralGetWork
 *  * CalendarSyncUserWork
 */
class MailPlusLoginInitializationWork(private val workEnvironment: MailWorkEnvironment, private val isNewLogin: Boolean) : AbstractApiCompoundWork<Unit>(workEnvironment, false, true) {
    /**
     * Shared between the per-child hook, which fills it, and handleResponse, which throws if it is
     * non-empty.
     */
    private val exceptionList: MutableList<Exception> = ArrayList()

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        workList.add(PackageListWork(workEnvironment))
        // Because of the two server-feature checks, the list holds four to six works. With neither
        // feature supported, it holds only PackageListWork, MailClientSettingWork,
        // MailClientInfoGetInfoWork and SettingGeneralGetWork.
        if (MailPlusServerInfoManager.isSupportUsageLimit) {
            workList.add(MailServerGetUsageLimitWork(workEnvironment))
        }
        workList.add(MailClientSettingWork(workEnvironment))
        // The isNewLogin flag given to the constructor reaches only this work and
        // SettingGeneralGetWork.
        workList.add(MailClientInfoGetInfoWork(workEnvironment, isNewLogin))
        workList.add(SettingGeneralGetWork(workEnvironment, isNewLogin))
        if (MailPlusServerInfoManager.isSupportCalendarPlugin) {
            workList.add(CalendarSyncUserWork(workEnvironment))
        }
        return workList
    }

    @Throws(WebApiErrorException::class)
    override fun handleResponse() {
        // The base handling runs before the collected errors are checked, so it is not skipped
        // when children failed.
        super.handleResponse()
        if (exceptionList.isNotEmpty()) {
            throw WorkException(exceptionList, false)
        }
    }

    override fun onPostHandleChildResponse(childIndex: Int, work: AbstractApiRequestWork<*, *>) {
        // we don't handle exceptions of PackageListWork
        if (work is PackageListWork) {
            return
        }

        // Ignore CalendarPackagePermissionException
        var exception: Exception? = work.exception

        // A calendar permission error is treated as no error, so lacking calendar access never
        // fails the login initialization.
        if (exception is CalendarPackagePermissionException) {
            exception = null
        }

        // A null exception means the child finished without error, and nothing is recorded for it.
        if (exception != null) {
            exceptionList.add(exception)
        }
    }

    /**
     * Errors are reported together through exceptionList in handleResponse instead of ending the
     * batch early.
     */
    override fun isToStopWhenError(): Boolean {
        // Do not stop child works when exception occurs
        return false
    }
}
