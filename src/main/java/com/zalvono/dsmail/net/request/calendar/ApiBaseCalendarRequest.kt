/*
 * Gives every calendar Web API request a shared error table and a few companion helpers.
 * Subclasses pass their API name up to ApiRequest. When an error builder is created, the parent
 * builder is built first, and the calendar error codes in the 9000 range are then added to it,
 * each tied to a string resource. The companion sorts raw error codes for callers. It also turns a
 * CalendarEventTimeInfo into a date-time string, prefixed with its zone when the event is timed.
 */
package com.zalvono.dsmail.net.request.calendar

import android.content.Context

import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.convertToCalendarApiString
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import com.zalvono.sylib.syapi.webapi.net.exceptions.Common
import com.zalvono.sylib.syapi.webapi.request.ApiRequest
import com.zalvono.sylib.syapi.webapi.request.WebApiError

abstract class ApiBaseCalendarRequest protected constructor(apiName: String) : ApiRequest(apiName) {

    /**
     * Starts from the parent builder so its common errors stay registered, then adds the calendar
     * codes on top; code 9009 is not registered here.
     */
    override fun createErrorBuilder(context: Context?): WebApiError.Builder {
        return super.createErrorBuilder(context).apply {
            registerError(WEBAPI_CALENDAR_ERR__EXCEED_ATTACH_QUOTA, R.string.error_calendar_exceed_attach_quota)
            registerError(WEBAPI_CALENDAR_ERR__EXCEED_EVENT_QUOTA, R.string.error_calendar_exceed_event_quota)
            registerError(
                WEBAPI_CALENDAR_ERR__COPY_TO_SUB_EVENT_FAILED,
                R.string.error_calendar_copy_to_sub_event_failed
            )
            registerError(WEBAPI_CALENDAR_ERR__DATABASE_OPERATION_FAILED, R.string.error_calendar_database_operation_failed)
            registerError(WEBAPI_CALENDAR_ERR__NO_PERMISSION, R.string.error_calendar_no_permission)
            registerError(WEBAPI_CALENDAR_ERR__DAEMON_CONNECT_FAILED, R.string.error_calendar_daemon_connect_failed)
            registerError(WEBAPI_CALENDAR_ERR__APPLY_SETTING_FAILED, R.string.error_calendar_apply_setting_failed)
            registerError(WEBAPI_CALENDAR_ERR__DEFAULT_FAIL_HANDLER, R.string.error_calendar_default_fail_handler)
            registerError(WEBAPI_CALENDAR_ERR__SOCKET_CONNECT_FAILED, R.string.error_calendar_socket_connect_failed)
            registerError(WEBAPI_CALENDAR_ERR__INVALID_ICS_DATA, R.string.error_calendar_invalid_ics_data)
            registerError(WEBAPI_CALENDAR_ERR__DEPRECATE_API, R.string.error_calendar_deprecate_api)
            registerError(WEBAPI_CALENDAR_ERR__FAKE_EMAIL_CONVERTING, R.string.error_calendar_fake_email_converting)
            registerError(WEBAPI_CALENDAR_ERR__EMAIL_IS_DUPLICATED, R.string.error_calendar_email_is_duplicated)
            registerError(WEBAPI_CALENDAR_ERR__TEAM_CONTACT_UPGRADING, R.string.error_calendar_team_contact_upgrading)
            registerError(WEBAPI_CALENDAR_ERR__FAKE_EMAIL_UPDATE_FAILED, R.string.error_calendar_fake_email_fail)
            registerError(WEBAPI_CALENDAR_ERR__DATA_UPGRADING, R.string.error_calendar_data_upgrading)
        }
    }

    companion object {
        private const val WEBAPI_CALENDAR_ERR__EXCEED_ATTACH_QUOTA = 9001
        private const val WEBAPI_CALENDAR_ERR__EXCEED_EVENT_QUOTA = 9002
        private const val WEBAPI_CALENDAR_ERR__COPY_TO_SUB_EVENT_FAILED = 9003
        private const val WEBAPI_CALENDAR_ERR__DATABASE_OPERATION_FAILED = 9006
        private const val WEBAPI_CALENDAR_ERR__NO_PERMISSION = 9007
        private const val WEBAPI_CALENDAR_ERR__DAEMON_CONNECT_FAILED = 9008
        private const val WEBAPI_CALENDAR_ERR__INVALID_PARAMETER = 9009
        private const val WEBAPI_CALENDAR_ERR__APPLY_SETTING_FAILED = 9010
        private const val WEBAPI_CALENDAR_ERR__DEFAULT_FAIL_HANDLER = 9011
        private const val WEBAPI_CALENDAR_ERR__SOCKET_CONNECT_FAILED = 9013
        private const val WEBAPI_CALENDAR_ERR__INVALID_ICS_DATA = 9014
        private const val WEBAPI_CALENDAR_ERR__DEPRECATE_API = 9016
        private const val WEBAPI_CALENDAR_ERR__FAKE_EMAIL_CONVERTING = 9017
        private const val WEBAPI_CALENDAR_ERR__EMAIL_IS_DUPLICATED = 9018
        private const val WEBAPI_CALENDAR_ERR__TEAM_CONTACT_UPGRADING = 9019
        private const val WEBAPI_CALENDAR_ERR__FAKE_EMAIL_UPDATE_FAILED = 9020
        private const val WEBAPI_CALENDAR_ERR__DATA_UPGRADING = 9021

        /**
         * True only for the common NO_APPPRIVILEGE code, not for the calendar NO_PERMISSION code
         * 9007.
         */
        fun isPackagePermissionError(errorCode: Int): Boolean {
            return errorCode == Common.WEBAPI_ERROR.NO_APPPRIVILEGE.code
        }

        /**
         * Compares by value alone, since 9009 has no message registered in createErrorBuilder.
         */
        fun isInvalidParameterError(errorCode: Int): Boolean {
            return errorCode == WEBAPI_CALENDAR_ERR__INVALID_PARAMETER
        }

        /**
         * Returns true for thirteen of the codes above. 9009, 9017, 9019, 9021 and any code
         * outside this table, such as the common codes, give false.
         */
        fun isNotRecoverSyncError(errorCode: Int): Boolean {
            return when (errorCode) {
                WEBAPI_CALENDAR_ERR__EXCEED_ATTACH_QUOTA, WEBAPI_CALENDAR_ERR__EXCEED_EVENT_QUOTA, WEBAPI_CALENDAR_ERR__COPY_TO_SUB_EVENT_FAILED, WEBAPI_CALENDAR_ERR__DATABASE_OPERATION_FAILED, WEBAPI_CALENDAR_ERR__NO_PERMISSION, WEBAPI_CALENDAR_ERR__DAEMON_CONNECT_FAILED, WEBAPI_CALENDAR_ERR__APPLY_SETTING_FAILED, WEBAPI_CALENDAR_ERR__DEFAULT_FAIL_HANDLER, WEBAPI_CALENDAR_ERR__SOCKET_CONNECT_FAILED, WEBAPI_CALENDAR_ERR__INVALID_ICS_DATA, WEBAPI_CALENDAR_ERR__DEPRECATE_API, WEBAPI_CALENDAR_ERR__EMAIL_IS_DUPLICATED, WEBAPI_CALENDAR_ERR__FAKE_EMAIL_UPDATE_FAILED -> true
                else -> false
            }
        }

        /**
         * The first %s takes the time zone id and the second takes the formatted time.
         */
        private const val ICS_DT_FORMAT_WITH_ZONE = "TZID=%s:%s"

        /**
         * Picks the start or end time, formats it with the all-day flag, and prefixes the zone for
         * timed events. For an all-day event only the end moves one day later, so an event ending
         * on the 10th yields the 11th; the start is never shifted. The chosen time must be
         * non-null, or the !! throws NullPointerException.
         */
        fun CalendarEventTimeInfo.getIcsDateTimeString(isStart: Boolean): String {
            var time =
                if (isStart) startDateTime
                else if (isAllDay) endDateTime.plusDays(1)
                else endDateTime
            var timeString = time!!.convertToCalendarApiString(isAllDay)
            // All-day values get no zone. A timed event in zone Europe/Paris with formatted time T
            // becomes "TZID=Europe/Paris:T".
            if (!isAllDay) {
                timeString = String.format(ICS_DT_FORMAT_WITH_ZONE, timeZoneId, timeString)
            }
            return timeString
        }
    }
}
