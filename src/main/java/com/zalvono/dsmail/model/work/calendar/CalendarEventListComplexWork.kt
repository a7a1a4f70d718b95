/*
 * Fetches the calendar list, event colours when the server supports them, and one event list
 * request per chosen approach, all as a single compound work. onPrepareRequestWorkList builds
 * these requests. When the compound response arrives, onHandleResponse reads back every
 * CalendarEventListWork in workList and merges their bounds and keys into eventResult. onSetResult
 * then passes that triple to the status handler: the earliest start epoch, the latest end epoch
 * and all identify keys.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

/**
 * approaches defaults to a single range fetch and must not be empty, because onHandleResponse
 * takes minOf and maxOf over the event list works, and both throw on an empty list.
 */
class CalendarEventListComplexWork(workEnvironment: WorkEnvironment, private val startDateTime: LocalDateTime?,
                                   private val endDateTime: LocalDateTime?, private val approaches: List<APPROACH> = listOf(APPROACH.FETCH_BY_RANGE),
                                   private val calendarIds: Set<String> = setOf(), private val searchKeyword: String? = null) : AbstractApiCompoundWork<Triple<Long, Long, List<String>>>(workEnvironment, false, true) {

    companion object {
        private const val BACKGROUND_SYNC_RANGE_BACK = 10L
        private const val BACKGROUND_SYNC_RANGE_FRONT = 30L

        /**
         * Builds a range fetch around today. At any time of day the window runs from midnight ten
         * days back to midnight thirty days ahead, 40 days in all.
         */
        fun generateInstanceForBackgroundSync(workEnvironment: WorkEnvironment): CalendarEventListComplexWork {
            val now = LocalDateTime.now()
            val startDateTime = now.truncatedTo(ChronoUnit.DAYS).minusDays(BACKGROUND_SYNC_RANGE_BACK)
            val endDateTime = now.truncatedTo(ChronoUnit.DAYS).plusDays(BACKGROUND_SYNC_RANGE_FRONT)
            return CalendarEventListComplexWork(workEnvironment, startDateTime, endDateTime)
        }
    }

    enum class APPROACH {
        FETCH_BY_RANGE,
        FETCH_PREV_BY_LIMIT,
        FETCH_NEXT_BY_LIMIT
    }

    /**
     * A null bound becomes 0, and a present one is read as UTC to get epoch seconds.
     */
    private val startEpoch = startDateTime?.toEpochSecond(ZoneOffset.UTC) ?: 0L
    private val endEpoch = endDateTime?.toEpochSecond(ZoneOffset.UTC) ?: 0L
    /**
     * onSetResult hands out this default, with no identify keys, if onHandleResponse never
     * replaces it.
     */
    private var eventResult = Triple<Long, Long, List<String>>(startEpoch, endEpoch, emptyList())

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        // True when the preference to show hidden events is off; each request receives it as its
        // filterVisible flag.
        val showHiddenStatusEventList = !CalendarPreferenceUtils.showCalendarHiddenEvent
        val calendarEventListWorks = approaches.map {
            when (it) {
                APPROACH.FETCH_BY_RANGE -> {
                    CalendarEventListWork(
                            workEnvironment,
                            startDateTime,
                            endDateTime,
                            ApiCalendarEvent.NO_LIMIT,
                            calendarIds,
                            showHiddenStatusEventList,
                            searchKeyword)
                }
                // Looks backwards: the request has no start, uses startDateTime as its end and is
                // capped by the default limit.
                APPROACH.FETCH_PREV_BY_LIMIT -> {
                    CalendarEventListWork(
                            workEnvironment,
                            null,
                            startDateTime,
                            ApiCalendarEvent.DEFAULT_LIMIT,
                            calendarIds,
                            showHiddenStatusEventList,
                            searchKeyword
                    )
                }
                // Mirror of the previous case: the request starts at endDateTime, has no end and
                // is capped by the default limit.
                APPROACH.FETCH_NEXT_BY_LIMIT -> {
                    CalendarEventListWork(
                            workEnvironment,
                            endDateTime,
                            null,
                            ApiCalendarEvent.DEFAULT_LIMIT,
                            calendarIds,
                            showHiddenStatusEventList,
                            searchKeyword
                    )
                }
            }
        }


        // The calendar list comes first, then the colour work only when the server reports
        // support, then the event list works in the order of approaches.
        val itemListWork = ArrayList<AbstractApiRequestWork<*, *>>().apply {
            add(CalendarItemListWork(workEnvironment))
            if (MailPlusServerInfoManager.isSupportListCalendarEventColor) {
                add(CalendarEventColorFetchAndUpdateWork(workEnvironment))
            }
            addAll(calendarEventListWorks)
        }
        return itemListWork
    }

    override fun onHandleResponse(responseVo: CompoundResponseVo) {
        // Only event list works carry epochs and keys, so the calendar and colour works in
        // workList are skipped.
        val calendarEventIdListWorkList = workList.mapNotNull { it as? CalendarEventListWork }
        // Example: a 1000–5000 range plus a next-by-limit fetch whose last event starts at 9000
        // gives an end of 9000, the widest bound any request reported.
        val endEpoch = calendarEventIdListWorkList.maxOf { it.resultEndEpoch }
        val startEpoch = calendarEventIdListWorkList.minOf { it.resultStartEpoch }
        // Keys are concatenated in work order without removing duplicates, so an event returned by
        // two requests appears twice.
        val validEventsIdentifyKeysFromCompoundWork = calendarEventIdListWorkList.flatMap {
            it.identifyKeys
        }
        eventResult = Triple(
                startEpoch,
                endEpoch,
                validEventsIdentifyKeysFromCompoundWork
        )
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Triple<Long, Long, List<String>>>) {
        super.onSetResult(workStatusHandler)
        workStatusHandler.result = eventResult
    }

}
