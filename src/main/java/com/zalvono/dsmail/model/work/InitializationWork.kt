package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.work.calendar.CalendarSyncUserWork
import com.zalvono.dsmail.util.loginlogout.HistoryUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * Runs the initialization works in sequence; additional data is fetched only when coming from login.
 */
class InitializationWork(workEnvironment: WorkEnvironment, private val isFromLogin: Boolean) : AbstractSequentialWork<Unit>(workEnvironment) {
    /**
     * AdditionalDataFetch is kept only when coming from login. The order follows the enum
     * declaration.
     */
    private val workTypes: List<WorkType> = WorkType.values().filter { isFromLogin || it != WorkType.AdditionalDataFetch }

    private fun checkLogin(): Boolean = HistoryUtils.isLoginDataValid(workEnvironment, true)

    override fun getWorkCount(): Int = workTypes.size

    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        val workType: WorkType = workTypes[index]

        // Login data is checked again before each step. If it becomes invalid partway through, the
        // remaining steps turn into DummyWork.
        return if (!checkLogin()) {
            // login data is invalid: return a work doing nothing
            DummyWork<Any>(workEnvironment)
        } else when (workType) {
            WorkType.FetchApi -> MailPlusFetchWebApiWork(workEnvironment)
            WorkType.CalendarSync -> CalendarSyncUserWork(workEnvironment)
            WorkType.InitialFetch -> InitialFetchWork(workEnvironment, isFromLogin)
            WorkType.AdditionalDataFetch -> AdditionalDataFetchWork(workEnvironment)
        }
    }

    // A server without the calendar fails CalendarSync (CalendarSyncUserWork then stores "not
    // supported"); the initial fetch still runs after it.
    override fun onDoneRequestWork(index: Int, currentWork: AbstractWork<*>): Boolean =
        workTypes[index] == WorkType.CalendarSync || super.onDoneRequestWork(index, currentWork)

    /**
     * The declaration order is the execution order, because workTypes is built from values().
     */
    private enum class WorkType {
        FetchApi,
        CalendarSync,
        InitialFetch,
        AdditionalDataFetch
    }
}
