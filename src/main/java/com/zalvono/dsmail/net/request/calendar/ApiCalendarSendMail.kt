/*
 * Builds a web API request that asks the server to send a cancellation mail for one calendar event
 * to a single receiver. The constructor passes the API name to the base class.
 * setAsSendCancelInvite then sets the method and every parameter before it calls generateCall, so
 * it must run before the returned call is used. The private Method enum gives the server-side
 * method name through toString.
 */
package com.zalvono.dsmail.net.request.calendar

import com.google.gson.Gson
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class ApiCalendarSendMail : ApiBaseCalendarRequest {

    /**
     * toString returns the wire name, so SEND_CANCEL appears as send_cancel wherever the request
     * writes its method.
     */
    private enum class Method constructor(private val value: String) : AbstractApiRequest.Method {
        SEND_CANCEL(METHOD_NAME_SEND_CANCEL);

        override fun toString(): String {
            return value
        }
    }

    constructor() : super(API_NAME)

    /**
     * Builds the cancellation mail for one receiver.
     */
    fun setAsSendCancelInvite(calendarEvent: CalendarEvent, eventIcal: String, receiverMail: String, body: String, applyAsSubEvent: Boolean): ApiRequestCall<BasicResponseVo> {
        // The subject comes from a localized string resource, formatted with the event summary.
        val subject = App.getContext().getString(R.string.invitation_cancel_subject, calendarEvent.summary)
        // A single occurrence uses its own time info, otherwise the main event's
        val calendarEventTimeInfo = if (applyAsSubEvent) calendarEvent else calendarEvent.timeInfoOfMain

        apiMethod = Method.SEND_CANCEL
        putParam(PARAM_KEY__APP_NAME, APP_NAME__CALENDAR)
        putParam(PARAM_KEY__APP_TITLE, APP_TITLE__CALENDAR)
        putParam(PARAM_KEY__EMAIL_TYPE, CalendarPreferenceUtils.getSelfMailType())
        putParam(PARAM_KEY__ALIAS, CalendarPreferenceUtils.getSelfMailAlias())
        putParam(PARAM_KEY__SUBJECT, subject)
        putParam(PARAM_KEY__BODY, body)
        // Gson turns the receiver into a one-element JSON array string, so the to parameter always
        // carries an array even for one address.
        putParam(PARAM_KEY__TO, gson.toJson(listOf(receiverMail)))
        putParam(PARAM_KEY__BACKGROUND, false)
        putParam(PARAM_KEY__NOTIFICATION, false)
        putParam(PARAM_KEY__ICS, eventIcal)
        putParam(PARAM_KEY__IS_UNIQUE_REPEAT, applyAsSubEvent)
        // The !! requires non-null time info. When applyAsSubEvent is false and timeInfoOfMain is
        // null, this line throws. The boolean argument selects the start string here and the end
        // string on the next line.
        putParam(PARAM_KEY__DATETIME_START, calendarEventTimeInfo!!.getIcsDateTimeString(true))
        putParam(PARAM_KEY__DATETIME_END, calendarEventTimeInfo.getIcsDateTimeString(false))

        val timeZoneId = calendarEventTimeInfo.timeZoneId
        // An empty time zone id is sent as null rather than as an empty string.
        putParam(PARAM_KEY__TIMEZONE_ID, if (timeZoneId.isNotEmpty()) timeZoneId else null)
        putParam(PARAM_KEY__IS_ALL_DAY, calendarEventTimeInfo.isAllDay)

        // The server response is parsed into a BasicResponseVo.
        return generateCall(BasicResponseVo::class.java)
    }

    companion object {

        /**
         * One shared Gson instance, used only to serialize the receiver list.
         */
        private val gson = Gson()

        private const val API_NAME = "SYNO.Cal.SendMail"
        private const val APP_NAME__CALENDAR = "SYNO.Cal.Application"
        private const val APP_TITLE__CALENDAR = "Calendar"

        private const val METHOD_NAME_SEND_CANCEL = "send_cancel"

        private const val PARAM_KEY__APP_NAME = "app_name"
        private const val PARAM_KEY__APP_TITLE = "app_title"
        private const val PARAM_KEY__EMAIL_TYPE = "email_type"
        private const val PARAM_KEY__ALIAS = "alias"
        private const val PARAM_KEY__SUBJECT = "subject"
        private const val PARAM_KEY__BODY = "body"
        private const val PARAM_KEY__TO = "to"
        private const val PARAM_KEY__BACKGROUND = "background"
        private const val PARAM_KEY__NOTIFICATION = "notification"
        private const val PARAM_KEY__ICS = "ics"
        private const val PARAM_KEY__IS_UNIQUE_REPEAT = "is_unique_repeat"

        private const val PARAM_KEY__DATETIME_START = "dtstart"
        private const val PARAM_KEY__DATETIME_END = "dtend"
        private const val PARAM_KEY__TIMEZONE_ID = "tz_id"
        private const val PARAM_KEY__IS_ALL_DAY = "is_all_day"
    }
}
