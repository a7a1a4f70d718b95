/*
 * Builds requests for the calendar event web API. Each setAs method selects a server method and,
 * for most methods, a version rule. It then writes parameters and returns a typed call from
 * generateCall. Create, set and invite methods serialize a CalendarEvent through the private
 * ParamBuilder, which fills its own RequestParams that are then merged into the request with
 * appendExtraParams. The simpler methods put their parameters directly. All of this writes into
 * the instance's own request state, so each instance is configured by one setAs method before its
 * call is used.
 */
package com.zalvono.dsmail.net.request.calendar

import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.calendar.CalendarManager
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.model.calendar.data.SimpleDateEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.net.vos.member.calendar.CalendarNotifyVo
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventListColorResponseVo
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventListResponseVo
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventResponseVo
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventSetExdateResponseVo
import com.zalvono.sylib.syapi.request.RequestParams
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

import java.text.SimpleDateFormat
import java.util.Calendar

class ApiCalendarEvent : ApiBaseCalendarRequest(API_NAME) {
    companion object {
        const val API_NAME = "SYNO.Cal.Event"
        /**
         * Sentinel for setAsList: passing it leaves the limit parameter out of the request instead
         * of sending it.
         */
        const val NO_LIMIT = -1
        const val DEFAULT_LIMIT = 50

        private const val METHOD_NAME_CREATE_SIMPLE = "create_simple"
        private const val METHOD_NAME_REPLY = "reply"
        private const val METHOD_NAME_CREATE = "create"
        private const val METHOD_NAME_SET = "set"
        private const val METHOD_NAME_SUBEVENT_SET = "subevent_set"
        private const val METHOD_NAME_INVITE_EVENT_SET = "invite_event_set"
        private const val METHOD_NAME_INVITE_SUBEVENT_SET = "invite_subevent_set"
        private const val METHOD_NAME_LIST = "list"
        private const val METHOD_NAME_SET_PERSONAL_PROPERTY = "set_personal_property"
        private const val METHOD_NAME_GET = "get"
        private const val METHOD_NAME_DELETE = "delete"
        private const val METHOD_NAME_SET_EXDATE = "set_exdate"
        private const val METHOD_NAME_LIST_COLOR = "list_color"

        private const val PARAM_KEY__SUMMARY = "summary"
        private const val PARAM_KEY__DESCRIPTION = "description"
        private const val PARAM_KEY__COLOR = "color"
        private const val PARAM_KEY__CAL_ID = "cal_id"
        private const val PARAM_KEY__CAL_ID_LIST = "cal_id_list"
        private const val PARAM_KEY__TIMEZONE_ID = "tz_id"
        private const val PARAM_KEY__DATETIME_START = "dtstart"
        private const val PARAM_KEY__DATETIME_END = "dtend"
        private const val PARAM_KEY__EVT_ID = "evt_id"
        private const val PARAM_KEY__RECURRENCE_ID = "recurrence_id"
        private const val PARAM_KEY__DAV_ETAG = "dav_etag"
        private const val PARAM_KEY__IS_ALL_DAY = "is_all_day"
        private const val PARAM_KEY__IS_VISIBLE = "is_visible"
        private const val PARAM_KEY__IS_REPEAT_EVT = "is_repeat_evt"
        private const val PARAM_KEY__REPEAT_SETTING = "repeat_setting"
        private const val PARAM_KEY__FILTER_VISIBLE = "filter_visible"
        private const val PARAM_KEY__START = "start"
        private const val PARAM_KEY__END = "end"
        private const val PARAM_KEY__LIMIT = "limit"
        private const val PARAM_KEY__NOTIFY_SETTING = "notify_setting"
        private const val PARAM_KEY__PARTICIPANT = "participant"
        private const val PARAM_KEY__LOCATION_INFO = "location_info"
        private const val PARAM_KEY__ATTACHMENTS = "attachments"
        private const val PARAM_KEY__EXDATE = "exdate"
        private const val PARAM_KEY__FROM_SYNO_APP_URL = "from_syno_app_url"
        private const val PARAM_KEY__INVITE_MAIL_INFO = "invite_mail_info"
        private const val PARAM_KEY__RESPONSE_STATUS = "response-status"
        private const val PARAM_KEY__RESPONSE_RECURRENCE_ID = "response-recurrence-id"
        private const val PARAM_KEY__RESPONSE_ALL_DAY = "response-allday"
        private const val PARAM_KEY__RESPONSE_STARTTZ = "response-starttz"
        private const val PARAM_KEY__RESPONSE_ENDTZ = "response-endtz"
        private const val PARAM_KEY__RESPONSE_DATETIME_START = "response-dtstart"
        private const val PARAM_KEY__RESPONSE_DATETIME_END = "response-dtend"
        private const val PARAM_KEY__KEYWORD = "keyword"
        private const val PARAM_KEY__ORIGINAL_CAL_ID = "original_cal_id"

        private const val PARAM_VALUE__YES = "yes"

        /**
         * One shared Gson turns nested objects (invite mail info, repeat settings, participants,
         * locations, attachments, notify settings) into JSON trees before they are stored as
         * parameters; ParamBuilder uses it too through the outer companion.
         */
        private val gson = Gson()
    }

    /**
     * Builds a create_simple request from a title, all-day flag, start and end dates, and the
     * target calendar's calId. Dates are rendered as text here rather than as the epoch seconds
     * ParamBuilder sends for full events.
     */
    fun setAsCreateSimple(calendarItem: CalendarItem, simpleDateEvent: SimpleDateEvent): ApiRequestCall<BasicResponseVo> {
        setApiMethod(Method.CREATE_SIMPLE)

        // New formatter instances are made per call and use the default locale and time zone, so
        // the strings reflect the device's local wall-clock time.
        val dateSdf = SimpleDateFormat("yyyyMMdd")
        val timeSdf = SimpleDateFormat("HHmmss")

        putParam(PARAM_KEY__SUMMARY, simpleDateEvent.title)

        val isAllDay = simpleDateEvent.isAllDay
        val start = simpleDateEvent.dateStart
        val end = simpleDateEvent.dateEnd

        val startStr: String
        val endStr: String
        if (isAllDay) {
            // An all-day event is sent with the day after its last day as end date
            val calendar = Calendar.getInstance()
            calendar.time = end
            // Calendar.add carries across month and year boundaries, so an event ending on the
            // last day of a month gets the first day of the next month as its end string.
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            val nextDayEnd = calendar.time
            startStr = dateSdf.format(start)
            endStr = dateSdf.format(nextDayEnd)
        } else {
            // Timed events join date and time with a literal T, giving a 15-character
            // yyyyMMddTHHmmss string with no zone designator.
            startStr = String.format("%sT%s", dateSdf.format(start), timeSdf.format(start))
            endStr = String.format("%sT%s", dateSdf.format(end), timeSdf.format(end))
        }

        // The flag is passed here as a plain Boolean, while ParamBuilder wraps its booleans in
        // JsonPrimitive.
        putParam(PARAM_KEY__IS_ALL_DAY, simpleDateEvent.isAllDay)
        putParam(PARAM_KEY__DATETIME_START, startStr)
        putParam(PARAM_KEY__DATETIME_END, endStr)
        putParam(PARAM_KEY__CAL_ID, calendarItem.calId)

        return generateCall(BasicResponseVo::class.java)
    }

    /**
     * Reply parameters come only from setReplyResponse. If the invite status has no matching
     * ReplyStatus, neither evt_id nor response-status is written.
     */
    fun setAsReply(calendarEvent: CalendarEvent): ApiRequestCall<BasicResponseVo> {
        setApiMethod(Method.REPLY)
        val params = ParamBuilder(calendarEvent)
            .setReplyResponse()
            .build()

        requestParams.appendExtraParams(params)
        return generateCall(BasicResponseVo::class.java)
    }

    /**
     * Uses the same reply method as setAsReply but adds the occurrence's recurrence id, all-day
     * flag, ICS start and end, and time zones so the reply targets a single instance.
     */
    fun setAsSubEventReply(calendarEvent: CalendarEvent): ApiRequestCall<BasicResponseVo> {
        setApiMethod(Method.REPLY)
        val params = ParamBuilder(calendarEvent)
            .setSubEventReplyResponse()
            .build()

        requestParams.appendExtraParams(params)
        return generateCall(BasicResponseVo::class.java)
    }

    /**
     * No evt_id or dav_etag is sent because the event is new. from_syno_app_url and
     * invite_mail_info are added only when present.
     */
    fun setAsCreate(calendarEvent: CalendarEvent, inviteMailInfo: ServerInviteMailInfo?): ApiRequestCall<CalendarEventResponseVo> {
        setVersionForMethodWithInviteMail()
        setApiMethod(Method.CREATE)
        val params = ParamBuilder(calendarEvent)
            .setBasic()
            .setIsRepeatEventAndSetting()
            .setParticipant()
            .setFromSynoAppUrl()
            .setInviteMailInfo(inviteMailInfo)
            .build()
        requestParams.appendExtraParams(params)
        return generateCall(CalendarEventResponseVo::class.java)
    }

    /**
     * evt_id plus dav_etag identify which stored revision is being replaced. Repeat settings,
     * participants and attachments are sent together with the basic fields.
     */
    fun setAsSet(calendarEvent: CalendarEvent, inviteMailInfo: ServerInviteMailInfo?): ApiRequestCall<CalendarEventResponseVo> {
        setVersionForMethodWithInviteMail()
        setApiMethod(Method.SET)
        val params = ParamBuilder(calendarEvent)
            .setEventId()
            .setBasic()
            .setDavEtag()
            .setIsRepeatEventAndSetting()
            .setParticipant()
            .setAttachments()
            .setInviteMailInfo(inviteMailInfo)
            .build()
        requestParams.appendExtraParams(params)
        return generateCall(CalendarEventResponseVo::class.java)
    }

    /**
     * inviteMailInfo defaults to null, so callers may omit it. The event must carry a recurrence
     * id, because setRecurrenceId reads it through requireRecurrenceId.
     */
    fun setAsSubEventSet(
        calendarEvent: CalendarEvent, inviteMailInfo: ServerInviteMailInfo? = null
    ): ApiRequestCall<CalendarEventResponseVo> {
        setVersionForMethodWithInviteMail()
        setApiMethod(Method.SUB_EVENT_SET)
        val params = ParamBuilder(calendarEvent)
            .setEventId()
            .setRecurrenceId()
            .setBasic()
            .setDavEtag()
            .setAttachments()
            .setInviteMailInfo(inviteMailInfo)
            .build()
        requestParams.appendExtraParams(params)
        return generateCall(CalendarEventResponseVo::class.java)
    }

    /**
     * Sends the event id, both calendar ids, the dav etag, notify settings and participants from
     * setInviteBasic, without summary, times or description.
     */
    fun setAsInviteEventSet(calendarEvent: CalendarEvent): ApiRequestCall<CalendarEventResponseVo> {
        setVersionForInviteSetReply()
        setApiMethod(Method.INVITE_EVENT_SET)
        val params = ParamBuilder(calendarEvent)
            .setInviteBasic()
            .build()
        requestParams.appendExtraParams(params)
        return generateCall(CalendarEventResponseVo::class.java)
    }

    /**
     * Extends setInviteBasic with the occurrence's recurrence id, all-day flag, time zone, epoch
     * start and end, and attachments.
     */
    fun setAsInviteSubEventSet(calendarEvent: CalendarEvent): ApiRequestCall<CalendarEventResponseVo> {
        setVersionForInviteSetReply()
        setApiMethod(Method.INVITE_SUB_EVENT_SET)
        val params = ParamBuilder(calendarEvent)
            .setInviteBasic()
            .setRecurrenceId()
            .setIsAllDay()
            .setTimeZoneId()
            .setDateTimeStart()
            .setDateTimeEnd()
            .setAttachments()
            .build()
        requestParams.appendExtraParams(params)
        return generateCall(CalendarEventResponseVo::class.java)
    }

    /**
     * Every filter is optional and is dropped when it holds its neutral value. For example,
     * setAsList(0, end, NO_LIMIT, emptySet(), false) sends only the end parameter. The version is
     * fixed at 5.
     */
    fun setAsList(
        startEpoch: Long, endEpoch: Long,
        limit: Int,
        calendarIds: Set<String>,
        filterVisible: Boolean,
        searchKeyword: String? = null
    ): ApiRequestCall<CalendarEventListResponseVo> {
        setVersionComputer { 5 }
        setApiMethod(Method.LIST)
        // A zero epoch means no bound on that side, so start and end are checked separately.
        if (startEpoch != 0L) {
            putParam(PARAM_KEY__START, startEpoch)
        }
        if (endEpoch != 0L) {
            putParam(PARAM_KEY__END, endEpoch)
        }
        if (limit != NO_LIMIT) {
            putParam(PARAM_KEY__LIMIT, limit)
        }
        if (calendarIds.isNotEmpty()) {
            // The set is converted to a list so it serializes as an array, in the set's iteration
            // order.
            putParam(PARAM_KEY__CAL_ID_LIST, calendarIds.toList())
        }
        if (filterVisible) {
            putParam(PARAM_KEY__FILTER_VISIBLE, PARAM_VALUE__YES)
        }
        if (searchKeyword != null) {
            putParam(PARAM_KEY__KEYWORD, searchKeyword)
        }
        return generateCall(CalendarEventListResponseVo::class.java)
    }

    /**
     * An empty recurrenceId targets the whole event; a non-empty one targets a single occurrence.
     * This is sent through the set_personal_property server method.
     */
    fun setAsUpdateVisibility(eventId: Long, recurrenceId: String = "", isVisible: Boolean): ApiRequestCall<BasicResponseVo> {
        setVersionComputer { 5 }
        setApiMethod(Method.UPDATE_VISIBILITY)
        putParam(PARAM_KEY__EVT_ID, eventId)
        if (recurrenceId.isNotEmpty()) {
            putParam(PARAM_KEY__RECURRENCE_ID, recurrenceId)
        }
        putParam(PARAM_KEY__IS_VISIBLE, isVisible)
        return generateCall(BasicResponseVo::class.java)
    }

    /**
     * As with visibility, an empty recurrenceId fetches the base event, and a non-empty one
     * fetches that occurrence.
     */
    fun setAsGet(eventId: Long, recurrenceId: String = ""): ApiRequestCall<CalendarEventResponseVo> {
        setVersionComputer { 5 }
        setApiMethod(Method.GET)
        putParam(PARAM_KEY__EVT_ID, eventId)
        if (recurrenceId.isNotEmpty()) {
            putParam(PARAM_KEY__RECURRENCE_ID, recurrenceId)
        }
        return generateCall(CalendarEventResponseVo::class.java)
    }


    /**
     * Deletion needs only the event id; invite_mail_info is added when supplied.
     */
    fun setAsDelete(eventId: Long, inviteMailInfo: ServerInviteMailInfo?): ApiRequestCall<BasicResponseVo> {
        setVersionForMethodWithInviteMail()
        setApiMethod(Method.DELETE)
        putParam(PARAM_KEY__EVT_ID, eventId)
        putInviteMailInfo(inviteMailInfo)
        return generateCall(BasicResponseVo::class.java)
    }

    /**
     * davEtag and exdate are passed through unchanged. The caller supplies the etag of the
     * revision being modified and the exdate text in the form the server expects.
     */
    fun setAsSetExdate(
        eventId: Long, davEtag: String, exdate: String, inviteMailInfo: ServerInviteMailInfo?
    ): ApiRequestCall<CalendarEventSetExdateResponseVo> {
        setVersionForMethodWithInviteMail()
        setApiMethod(Method.SET_EXDATE)
        putParam(PARAM_KEY__EVT_ID, eventId)
        putParam(PARAM_KEY__DAV_ETAG, davEtag)
        putParam(PARAM_KEY__EXDATE, exdate)
        putInviteMailInfo(inviteMailInfo)
        return generateCall(CalendarEventSetExdateResponseVo::class.java)
    }

    /**
     * Color listing always requests version 6 and sends no parameters.
     */
    fun setAsListColor(): ApiRequestCall<CalendarEventListColorResponseVo> {
        setVersionComputer { 6 }
        setApiMethod(Method.LIST_COLOR)
        return generateCall(CalendarEventListColorResponseVo::class.java)
    }

    /**
     * Chooses version 6 when the server's maxVersion is at least 6, otherwise 5. For example,
     * maxVersion 7 gives 6, and maxVersion 4 or 5 gives 5, so the result is never below 5.
     */
    private fun setVersionForMethodWithInviteMail() {
        setVersionComputer {
            if (it.maxVersion < 6) 5 else 6
        }
    }

    /**
     * Applies the same 5-or-6 rule as setVersionForMethodWithInviteMail, but for the invite set
     * methods.
     */
    private fun setVersionForInviteSetReply() {
        setVersionComputer {
            if (it.maxVersion < 6) 5 else 6
        }
    }

    /**
     * A null argument adds nothing. Otherwise the info object is sent as a JSON tree rather than a
     * string.
     */
    private fun putInviteMailInfo(inviteMailInfo: ServerInviteMailInfo?) {
        inviteMailInfo?.let { requestParams.putParam(PARAM_KEY__INVITE_MAIL_INFO, gson.toJsonTree(it)) }
    }

    /**
     * Each setter writes one or more keys from the event into a private RequestParams and returns
     * this, so calls chain. build hands back that same object, so each builder is meant for one
     * request.
     */
    private class ParamBuilder(private val event: CalendarEvent) {
        private val params = RequestParams()

        fun build(): RequestParams {
            return params
        }

        /**
         * The shared core of create, set and sub-event set. cal_id is resolved through
         * CalendarManager, while original_cal_id always carries the event's own value.
         */
        fun setBasic(): ParamBuilder {
            setCalId()
            setOriginalCalId()
            setSummary()
            setIsAllDay()
            setTimeZoneId()
            setDateTimeStart()
            setDateTimeEnd()
            setColor()
            setNotifySetting()
            setDescription()
            setLocationInfo()
            return this
        }

        /**
         * setEventId returns this, so the following setters chain on the same builder.
         */
        fun setInviteBasic(): ParamBuilder {
            setEventId()
                .setCalId()
                .setOriginalCalId()
                .setDavEtag()
                .setNotifySetting()
                .setParticipant()
            return this
        }

        fun setEventId(): ParamBuilder {
            params.putParam(PARAM_KEY__EVT_ID, event.id)
            return this
        }

        fun setRecurrenceId(): ParamBuilder {
            // requireRecurrenceId is used instead of a nullable read, so this setter is only
            // meaningful for occurrence-level requests.
            params.putParam(PARAM_KEY__RECURRENCE_ID, event.requireRecurrenceId())
            return this
        }

        fun setCalId(): ParamBuilder {
            params.putParam(PARAM_KEY__CAL_ID, getCalendarId())
            return this
        }

        fun setOriginalCalId(): ParamBuilder {
            params.putParam(PARAM_KEY__ORIGINAL_CAL_ID, event.originalCalId)
            return this
        }

        fun setDavEtag(): ParamBuilder {
            params.putParam(PARAM_KEY__DAV_ETAG, event.davEtag)
            return this
        }

        fun setSummary(): ParamBuilder {
            params.putParam(PARAM_KEY__SUMMARY, event.summary)
            return this
        }

        fun setIsAllDay(): ParamBuilder {
            // The boolean is wrapped in JsonPrimitive before being stored.
            params.putParam(PARAM_KEY__IS_ALL_DAY, JsonPrimitive(event.isAllDay))
            return this
        }

        fun setTimeZoneId(): ParamBuilder {
            params.putParam(PARAM_KEY__TIMEZONE_ID, event.timeZoneId)
            return this
        }

        fun setDateTimeStart(): ParamBuilder {
            // Times are sent as epoch seconds, unlike the formatted strings in setAsCreateSimple.
            params.putParam(PARAM_KEY__DATETIME_START, event.epochSecondStart)
            return this
        }

        fun setDateTimeEnd(): ParamBuilder {
            params.putParam(PARAM_KEY__DATETIME_END, event.epochSecondEnd)
            return this
        }

        /**
         * is_repeat_evt is always written. repeat_setting is added only when the flag is true, so
         * a non-repeating event never sends one.
         */
        fun setIsRepeatEventAndSetting(): ParamBuilder {
            event.run {
                params.putParam(PARAM_KEY__IS_REPEAT_EVT, JsonPrimitive(isRepeatEvent))
                if (isRepeatEvent) {
                    params.putParam(PARAM_KEY__REPEAT_SETTING, gson.toJsonTree(repeatSetting))
                }
            }

            return this
        }

        fun setColor(): ParamBuilder {
            params.putParam(PARAM_KEY__COLOR, event.color)
            return this
        }

        fun setNotifySetting(): ParamBuilder {
            // Each notify setting is converted to CalendarNotifyVo before serialization. An empty
            // list still writes the key as an empty JSON array.
            val notifySettingList = event.notifySettingList.map { CalendarNotifyVo.fromCalendarNotifySetting(it) }
            params.putParam(PARAM_KEY__NOTIFY_SETTING, gson.toJsonTree(notifySettingList))
            return this
        }

        fun setDescription(): ParamBuilder {
            params.putParam(PARAM_KEY__DESCRIPTION, event.description)
            return this
        }

        fun setParticipant(): ParamBuilder {
            params.putParam(PARAM_KEY__PARTICIPANT, gson.toJsonTree(event.participants))
            return this
        }

        fun setLocationInfo(): ParamBuilder {
            params.putParam(PARAM_KEY__LOCATION_INFO, gson.toJsonTree(event.location))
            return this
        }

        fun setAttachments(): ParamBuilder {
            params.putParam(PARAM_KEY__ATTACHMENTS, gson.toJsonTree(event.attachments))
            return this
        }

        fun setInviteMailInfo(inviteMailInfo: ServerInviteMailInfo?): ParamBuilder {
            inviteMailInfo?.let { params.putParam(PARAM_KEY__INVITE_MAIL_INFO, gson.toJsonTree(it)) }
            return this
        }

        fun setFromSynoAppUrl(): ParamBuilder {
            // The key is written only when the event has a non-null value.
            event.fromSynoAppUrl?.let {
                params.putParam(PARAM_KEY__FROM_SYNO_APP_URL, gson.toJsonTree(it))
            }
            return this
        }

        /**
         * Maps the event's invite status to a ReplyStatus. Only ACCEPTED, DECLINED and TENTATIVE
         * produce a value; for example, DECLINED writes evt_id and response-status "DECLINED". Any
         * other status leaves both keys out.
         */
        fun setReplyResponse(): ParamBuilder {
            event.run {
                val status = convertToReplyStatus(inviteStatus)?.value

                if (status != null) {
                    params.putParam(PARAM_KEY__EVT_ID, id)
                    params.putParam(PARAM_KEY__RESPONSE_STATUS, status)
                }
            }

            return this
        }

        /**
         * Calls setReplyResponse first, then adds the instance fields. Those fields depend on
         * inviteStatus not being UNKNOWN, independently of whether setReplyResponse wrote a
         * status.
         */
        fun setSubEventReplyResponse(): ParamBuilder {
            event.run {
                setReplyResponse()
                if (inviteStatus != CalendarInviteStatus.UNKNOWN) {
                    params.putParam(PARAM_KEY__RESPONSE_RECURRENCE_ID, requireRecurrenceId())
                        .putParam(PARAM_KEY__RESPONSE_ALL_DAY, JsonPrimitive(isAllDay))
                        .putParam(PARAM_KEY__RESPONSE_DATETIME_START, getIcsDateTimeString(true))
                        .putParam(PARAM_KEY__RESPONSE_DATETIME_END, getIcsDateTimeString(false))

                    // Time zones are sent only for timed events, and the same zone id is used for
                    // both start and end.
                    if (!isAllDay) {
                        params.putParam(PARAM_KEY__RESPONSE_STARTTZ, timeZoneId)
                            .putParam(PARAM_KEY__RESPONSE_ENDTZ, timeZoneId)
                    }
                }
            }

            return this
        }

        // Resolves the server calendar id, falling back to the original one
        private fun getCalendarId(): String? {
            // userComponent may be null, in which case calendarManager is null as well. Either way
            // the lookup falls back to originalCalId. When the manager finds an item for the old
            // id, that item's calId is sent instead.
            val calendarManager: CalendarManager? = App.getInstance().userComponent?.calendarManager()
            val oldCalId = event.originalCalId
            val calendarItem: CalendarItem? = calendarManager?.getCalendarItem(oldCalId)
            return calendarItem?.calId ?: oldCalId
        }

        companion object {
            /**
             * Every status other than ACCEPTED, DECLINED and TENTATIVE, including UNKNOWN, maps to
             * null, which callers treat as "no reply to send".
             */
            private fun convertToReplyStatus(inviteStatus: CalendarInviteStatus): ReplyStatus? {
                return when (inviteStatus) {
                    CalendarInviteStatus.ACCEPTED -> ReplyStatus.ACCEPTED
                    CalendarInviteStatus.DECLINED -> ReplyStatus.DECLINED
                    CalendarInviteStatus.TENTATIVE -> ReplyStatus.TENTATIVE
                    else -> null
                }
            }
        }
    }

    /**
     * toString returns the server method name, which is not always the enum name; for example,
     * UPDATE_VISIBILITY yields set_personal_property.
     */
    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        CREATE_SIMPLE(METHOD_NAME_CREATE_SIMPLE),
        REPLY(METHOD_NAME_REPLY),
        CREATE(METHOD_NAME_CREATE),
        SET(METHOD_NAME_SET),
        SUB_EVENT_SET(METHOD_NAME_SUBEVENT_SET),
        INVITE_EVENT_SET(METHOD_NAME_INVITE_EVENT_SET),
        INVITE_SUB_EVENT_SET(METHOD_NAME_INVITE_SUBEVENT_SET),
        LIST(METHOD_NAME_LIST),
        UPDATE_VISIBILITY(METHOD_NAME_SET_PERSONAL_PROPERTY),
        GET(METHOD_NAME_GET),
        DELETE(METHOD_NAME_DELETE),
        SET_EXDATE(METHOD_NAME_SET_EXDATE),
        LIST_COLOR(METHOD_NAME_LIST_COLOR);

        override fun toString(): String {
            return value
        }
    }

    /**
     * value is the exact text written to response-status in reply requests.
     */
    enum class ReplyStatus(val value: String) {
        ACCEPTED("ACCEPTED"),
        DECLINED("DECLINED"),
        TENTATIVE("TENTATIVE")
    }
}
