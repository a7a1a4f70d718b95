/*
 * Requests one page of calendar events between two epochs, with a limit, calendar ids, a
 * visibility flag and an optional keyword. The response becomes CalendarEvent objects, open bounds
 * are narrowed to the events found, and their identify keys are kept for the compound work to
 * read. The events are then written locally over the resolved range. An analytics event is logged
 * when any returned event is hidden.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.ext.toEpochSecond
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventListResponseVo
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import java.time.LocalDateTime
import java.time.ZoneId

class CalendarEventListWork(
    workEnvironment: WorkEnvironment,
    startLocalDateTime: LocalDateTime?,
    endLocalDateTime: LocalDateTime?,
    private val limit: Int,
    private val calendarIds: Set<String>,
    private val filterVisible: Boolean,
    private val searchKeyword: String? = null
) : BaseCalendarApiRequestWork<Unit, CalendarEventListResponseVo>(workEnvironment) {
    private val defaultZoneId = ZoneId.systemDefault()
    /**
     * Bounds are read in the device's zone. A missing bound becomes 0, which is sent to the API
     * and also marks that bound as open for the update methods below.
     */
    private val startEpochForApi = startLocalDateTime?.toEpochSecond(defaultZoneId) ?: 0L
    private val endEpochForApi = endLocalDateTime?.toEpochSecond(defaultZoneId) ?: 0L

    /**
     * These start as the requested bounds and change only when a bound was open and events came
     * back.
     */
    var resultStartEpoch = startEpochForApi
        private set
    var resultEndEpoch = endEpochForApi
        private set
    var identifyKeys: List<String> = listOf()
        private set

    override fun onPrepareRequestCall(): ApiRequestCall<CalendarEventListResponseVo> {
        return ApiCalendarEvent().setAsList(startEpochForApi, endEpochForApi, limit, calendarIds, filterVisible, searchKeyword)
    }

    override fun onHandleResponse(responseVo: CalendarEventListResponseVo) {
        val calendarEventList = responseVo.calendarEventVoList.map { CalendarEvent(it) }
        // With no events the keys stay empty and open bounds stay 0, so the local write below
        // receives 0 for them.
        if (calendarEventList.isNotEmpty()) {
            updateResultStartEpochIfNecessary(calendarEventList)
            updateResultEndEpochIfNecessary(calendarEventList)
            identifyKeys = calendarEventList.map {
                it.identifyKey
            }
        }

        // A keyword request goes through insertEventsInRange. Otherwise replaceEventsInRange is
        // used, and it also receives calendarIds and filterVisible.
        if (searchKeyword != null) {
            CalendarEventUtils.insertEventsInRange(workEnvironment.context, calendarEventList, resultStartEpoch, resultEndEpoch)
        } else {
            CalendarEventUtils.replaceEventsInRange(workEnvironment.context, calendarEventList, resultStartEpoch, resultEndEpoch, calendarIds, filterVisible)
        }

        if (calendarEventList.isNotEmpty() && calendarEventList.any { it.isVisible.not() }) {
            FirebaseEventUtil.logCalendarWithHiddenEvent()
        }
    }

    private fun updateResultStartEpochIfNecessary(calendarEventList: List<CalendarEvent>) {
        // Example: a previous-page fetch with an open start that returns events starting at 1000
        // and 2000 sets the start to 1000.
        if (resultStartEpoch == 0L) {
            resultStartEpoch = calendarEventList.minOf { calendarEvent: CalendarEvent -> calendarEvent.epochSecondStart }
        }
    }

    private fun updateResultEndEpochIfNecessary(calendarEventList: List<CalendarEvent>) {
        if (resultEndEpoch == 0L) {
            // The end takes the latest event start, not an end time, so events starting at 100 and
            // 500 give 500.
            resultEndEpoch = calendarEventList.maxOf { calendarEvent: CalendarEvent -> calendarEvent.epochSecondStart }
        }
    }
}
