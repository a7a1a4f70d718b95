/*
 * Sends a calendar invitation email through the "send" method of SYNO.Personal.MailAccount.Mail.
 * setAsSendCalendarInvite builds a localized subject from the event summary and marks the request
 * as coming from the calendar application. It takes the sender's email type and alias from
 * calendar preferences and attaches the iCalendar text. It then returns a call that expects a
 * basic response.
 */
package com.zalvono.dsmail.net.request.sas

import com.google.gson.Gson
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.request.ApiRequest
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class ApiPersonalMailAccountMail : ApiRequest(API_NAME) {
    private enum class Method(private val value: String) :
        AbstractApiRequest.Method {
        SEND(METHOD_NAME_SEND);

        override fun toString(): String {
            return value
        }
    }

    /**
     * isForNewInvite chooses between the new-invitation subject and the update subject.
     * receiverMail is a single address that is wrapped into a one-element list.
     */
    fun setAsSendCalendarInvite(calendarEvent: CalendarEvent, eventIcal: String, receiverMail: String, body: String, isForNewInvite: Boolean): ApiRequestCall<BasicResponseVo> {
        val subjectResId = if (isForNewInvite) R.string.invitation_subject else R.string.invitation_update_subject
        // The event summary fills the format argument of the chosen string resource.
        val subject = App.getContext().getString(subjectResId, calendarEvent.summary)

        setApiMethod(Method.SEND)
        putParam(PARAM_KEY__APP_NAME, APP_NAME__CALENDAR)
        putParam(PARAM_KEY__APP_TITLE, APP_TITLE__CALENDAR)
        putParam(PARAM_KEY__EMAIL_TYPE, CalendarPreferenceUtils.getSelfMailType())
        putParam(PARAM_KEY__ALIAS, CalendarPreferenceUtils.getSelfMailAlias())
        putParam(PARAM_KEY__SUBJECT, subject)
        putParam(PARAM_KEY__BODY, body)
        putParam(PARAM_KEY__TO, gson.toJson(listOf(receiverMail)))
        // The background and notification flags are fixed to false for every invite.
        putParam(PARAM_KEY__BACKGROUND, false)
        putParam(PARAM_KEY__NOTIFICATION, false)
        putParam(PARAM_KEY__ICS, eventIcal)

        return generateCall(BasicResponseVo::class.java)
    }

    companion object {
        private const val API_NAME = "SYNO.Personal.MailAccount.Mail"

        private const val METHOD_NAME_SEND = "send"

        private const val PARAM_KEY__APP_NAME = "app_name"

        private const val APP_NAME__CALENDAR = "SYNO.Cal.Application"

        private const val PARAM_KEY__APP_TITLE = "app_title"

        private const val APP_TITLE__CALENDAR = "Calendar"

        private const val PARAM_KEY__ALIAS = "alias"

        private const val PARAM_KEY__EMAIL_TYPE = "email_type"

        private const val PARAM_KEY__SUBJECT = "subject"

        private const val PARAM_KEY__BACKGROUND = "background"

        private const val PARAM_KEY__BODY = "body"

        private const val PARAM_KEY__NOTIFICATION = "notification"

        private const val PARAM_KEY__TO = "to"

        private const val PARAM_KEY__ICS = "ics"

        /**
         * One shared Gson instance serializes the recipient list for every request.
         */
        private val gson: Gson = Gson()
    }
}
