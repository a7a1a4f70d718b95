package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.request.calendar.ApiCalendarSyncUser
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CalendarSyncUserWork(workEnvironment: WorkEnvironment) : BaseCalendarApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> = ApiCalendarSyncUser().setAsSync()

    override fun onWork() {
        // Decides whether the calendar is supported from the result of the sync request:
        //   1. If the request is successful, the calendar is supported.
        //   2. If the API is not found, the calendar is not supported.
        //   3. If the API returns a non-network error, the calendar is not supported.
        super.onWork()

        val accountManager = StatusManager.getAccountManagerInstance()
        // Starts from the stored flag, so a network failure leaves the previous answer unchanged.
        var supportCalendar = accountManager.isSupportSynoCalendar

        if (isSuccess) {
            supportCalendar = true
        } else {
            // The local copy lets the type checks below smart-cast the property.
            val exception = exception
            val isNoApi = (exception is NoApiException)
            val isNonNetworkApiError = (exception is WebApiErrorException && !exception.isNetworkError)

            if (isNoApi || isNonNetworkApiError) {
                supportCalendar = false
            }
        }

        // Runs on every sync, before the new flag is stored.
        PreferenceUtilities.migrateCloseCalendarValueIfNeeded()
        accountManager.isSupportSynoCalendar = supportCalendar

        // Only the unsupported case is written to preferences. A successful sync does not clear it
        // here.
        if (!supportCalendar) {
            PreferenceUtilities.setNotSupportSynoCalendar()
        }
    }
}
