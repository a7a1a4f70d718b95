/*
 * Starts calendar web API work: loading the calendar list, creating a simple event, fetching
 * events, fetching a string map for a list of names through personal profiles, and loading the
 * time zone list. Each method builds a work object on the current mail work environment and wraps
 * it in a coroutine work task with the caller's status handler. It starts the task immediately, so
 * results and errors reach the caller only through that handler.
 */
package com.zalvono.dsmail.util.request

import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.data.SimpleDateEvent
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork
import com.zalvono.dsmail.model.work.calendar.CalendarItemListWork
import com.zalvono.dsmail.model.work.calendar.CalendarSimpleEventCreateWork
import com.zalvono.dsmail.model.work.calendar.TimeZoneListWork
import com.zalvono.dsmail.model.work.sas.PersonalProfileListWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import java.time.LocalDateTime

object CalendarRequestHelper {
    /**
     * Read on every access, so each request uses the environment StatusManager holds at call time.
     */
    private val workEnvironment: WorkEnvironment
        get() = StatusManager.getMailWorkEnvironmentInstance()

    fun requestToLoadCalendarList(requestHandler: WorkStatusHandler<Collection<CalendarItem>?>) {
        val work = CalendarItemListWork(workEnvironment)
        CoroutineWorkExecutorFactory.generateWorkTask(work, requestHandler).execute()
    }

    fun requestToSaveSimpleEvent(
        simpleDateEvent: SimpleDateEvent,
        calendarItem: CalendarItem,
        requestHandler: WorkStatusHandler<Unit?>
    ) {
        val work = CalendarSimpleEventCreateWork(workEnvironment, simpleDateEvent, calendarItem)
        CoroutineWorkExecutorFactory.generateWorkTask(work, requestHandler).execute()
    }

    /**
     * Start and end may be null and are passed on unchanged, as are the approaches, the calendar
     * ids and the keyword, which defaults to null. The handler receives two Longs and a list of
     * strings.
     */
    fun requestToFetchCalendarEventList(
        startDateTime: LocalDateTime?,
        endDateTime: LocalDateTime?,
        requestHandler: WorkStatusHandler<Triple<Long, Long, List<String>>>,
        fetchApproaches: List<CalendarEventListComplexWork.APPROACH>,
        calendarIds: Set<String>,
        searchKeyword: String? = null
    ) {
        val work = CalendarEventListComplexWork(
            workEnvironment,
            startDateTime,
            endDateTime,
            fetchApproaches,
            calendarIds,
            searchKeyword
        )
        CoroutineWorkExecutorFactory.generateWorkTask(work, requestHandler).execute()
    }

    fun requestToFetchAccountMailMap(nameList: List<String>, requestHandler: WorkStatusHandler<Map<String, String>>) {
        // Reads StatusManager directly, which gives the same environment the workEnvironment
        // getter returns.
        val work = PersonalProfileListWork(StatusManager.getMailWorkEnvironmentInstance(), nameList)
        CoroutineWorkExecutorFactory.generateWorkTask(work, requestHandler).execute()
    }

    fun requestToFetchTimezoneList() {
        val work = TimeZoneListWork(StatusManager.getMailWorkEnvironmentInstance())
        // No status handler is given, so the caller learns nothing of this work's result or of a
        // failure.
        CoroutineWorkExecutorFactory.generateWorkTask(work).execute()
    }
}
