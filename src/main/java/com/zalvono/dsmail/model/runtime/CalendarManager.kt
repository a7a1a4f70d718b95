/*
 * Builds calendar web-API works and runs each as a coroutine task. One call loads the calendar
 * list and the other creates an event in a given calendar. Neither method waits for its task; the
 * outcome reaches the caller only through the handler passed in.
 */
package com.zalvono.dsmail.model.runtime

import com.zalvono.dsmail.model.data.CalendarItem
import com.zalvono.dsmail.model.data.DateEvent
import com.zalvono.dsmail.model.work.calendar.CalendarEventCreateWork
import com.zalvono.dsmail.model.work.calendar.CalendarItemListWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class CalendarManager(
    private val workEnvironmentManager: IfWorkEnvironmentManager
) {
    /**
     * Read through the manager on every access, so each new work gets whatever environment the
     * manager holds at that moment rather than one cached at construction.
     */
    private val workEnvironment: WorkEnvironment
        get() = workEnvironmentManager.workEnvironment

    fun requestToLoadCalendarList(requestHandler: WorkStatusHandler<Collection<CalendarItem>>) {
        val work = CalendarItemListWork(workEnvironment)
        val task = CoroutineWorkExecutorFactory.generateWorkTask(work, requestHandler)
        task.execute()
    }

    fun requestToSaveCalendarItem(dateEvent: DateEvent, calendarItem: CalendarItem, workStatusHandler: WorkStatusHandler<Unit>) {
        val work = CalendarEventCreateWork(workEnvironment, dateEvent, calendarItem)
        val task = CoroutineWorkExecutorFactory.generateWorkTask(work, workStatusHandler)
        task.execute()
    }
}
