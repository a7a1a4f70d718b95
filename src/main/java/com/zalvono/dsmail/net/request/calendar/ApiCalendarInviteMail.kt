/*
 * Builds the reply call of the invite-mail API. setAsReply copies the event's title, description,
 * display time and location into the request, along with the chosen status, the guest's email and
 * token, and the app's language value. setAsBasicReply selects the same method but adds no
 * parameters of its own. Both return a call whose response is parsed as BasicResponseVo.
 */
package com.zalvono.dsmail.net.request.calendar

import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailContentUtil
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class ApiCalendarInviteMail : ApiBaseCalendarRequest(API_NAME) {

    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        REPLY(METHOD_NAME_REPLY);

        override fun toString(): String {
            return value
        }
    }

    fun setAsReply(
        calendarEvent: CalendarEvent,
        email: String,
        token: String,
        status: ApiCalendarEvent.ReplyStatus
    ): ApiRequestCall<BasicResponseVo> {
        setApiMethod(Method.REPLY)
        putParam(PARAM_KEY__TOKEN, token)
        putParam(PARAM_KEY__EMAIL, email)
        putParam(PARAM_KEY__TITLE, calendarEvent.summary)
        putParam(PARAM_KEY__DESCRIPTION, calendarEvent.description)
        // The time is sent as the event's detail display text, not as the ICS-style strings that
        // getIcsDateTimeString produces.
        putParam(PARAM_KEY__TIME, calendarEvent.getTimeInfoStringForDetail().toString())
        putParam(PARAM_KEY__LOCATION, CalendarInviteMailContentUtil.getLocationString(calendarEvent))
        // The language comes from the lang_value string resource of the app context, so it follows
        // the resources Android picks for the current locale.
        putParam(PARAM_KEY__LANGUAGE, App.getContext().getString(R.string.lang_value))
        // Sends status.value, not the enum's name.
        putParam(PARAM_KEY__STATUS, status.value)

        return generateCall(BasicResponseVo::class.java)
    }

    fun setAsBasicReply(): ApiRequestCall<BasicResponseVo> {
        setApiMethod(Method.REPLY)
        return generateCall(BasicResponseVo::class.java)
    }

    companion object {
        const val API_NAME = "SYNO.Cal.InviteMail"
        private const val METHOD_NAME_REPLY = "reply"

        private const val PARAM_KEY__TOKEN = "token"
        private const val PARAM_KEY__EMAIL = "email"
        private const val PARAM_KEY__TITLE = "title"
        private const val PARAM_KEY__DESCRIPTION = "desc"
        private const val PARAM_KEY__TIME = "time"
        private const val PARAM_KEY__LOCATION = "loc"
        private const val PARAM_KEY__LANGUAGE = "lang"
        private const val PARAM_KEY__STATUS = "status"
    }
}
