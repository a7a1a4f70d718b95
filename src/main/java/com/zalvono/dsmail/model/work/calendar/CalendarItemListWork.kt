/*
 * Fetches the calendar list, forwards it to the CalendarManager of the current user component, and
 * reports it as the work result. The manager is looked up once in the constructor.
 * onHandleResponse replaces calendarItems and pushes them to the manager, and onSetResult passes
 * the same collection to the handler.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.calendar.CalendarManager
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.net.request.calendar.ApiCalendarCal
import com.zalvono.dsmail.net.vos.response.calendar.CalendarListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class CalendarItemListWork : BaseCalendarApiRequestWork<Collection<CalendarItem>, CalendarListResponseVo> {

    /**
     * Starts empty, so onSetResult before a response reports an empty list.
     */
    private var calendarItems: Collection<CalendarItem>

    private var calendarManager : CalendarManager? = null

    //region Constructor
    constructor(workEnvironment: WorkEnvironment)
            : super(workEnvironment) {
        calendarItems = emptyList()
        // Null when the app has no user component; the list is then still reported, but no manager
        // is updated.
        calendarManager = App.getInstance().userComponent?.calendarManager()
    }
    //endregion


    //region Implement BaseCalendarApiRequestWork
    override fun onPrepareRequestCall(): ApiRequestCall<CalendarListResponseVo> {
        return ApiCalendarCal().setAsList()
    }

    override fun onHandleResponse(responseVo: CalendarListResponseVo) {
        super.onHandleResponse(responseVo)

        calendarItems = responseVo.calendarVoList
        calendarManager?.updateCalendarList(calendarItems)
    }
    //endregion


    override fun onSetResult(workStatusHandler: WorkStatusHandler<Collection<CalendarItem>>) {
        super.onSetResult(workStatusHandler)
        // Calls super first, then sets the same collection that was sent to the manager.
        workStatusHandler.setResult(calendarItems)
    }

}
