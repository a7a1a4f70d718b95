/*
 * Builds calendar event creation calls in two forms. setAsCreate uses create and writes timed
 * start and end values with a TZID prefix, then adds both calendar ids and a generated iCal UID.
 * setAsCreateSimple uses create_simple, writes bare date-times, moves an all-day end forward one
 * day and sends only cal_id. Both put the title as summary, the all-day flag, the start, an end
 * only when one exists and a time zone id for timed events. Both then generate a call whose reply
 * is read as BasicResponseVo.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.model.data.CalendarItem;
import com.zalvono.dsmail.model.data.DateEvent;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.RandomStringUtils;

public class ApiCalendarEvent extends ApiBaseCalendarRequest {

    private static final String API_NAME = "SYNO.Cal.Event";
    private static final String METHOD_NAME_CEATE = "create";
    private static final String METHOD_NAME_CEATE_SIMPLE = "create_simple";

    private static final String PARAM_KEY__CAL_ID = "cal_id";
    private static final String PARAM_KEY__ORIGINAL_CAL_ID = "original_cal_id";
    private static final String PARAM_KEY__IS_ALL_DAY = "is_all_day";
    private static final String PARAM_KEY__DATETIME_START = "dtstart";
    private static final String PARAM_KEY__DATETIME_END = "dtend";
    private static final String PARAM_KEY__TZ_ID = "tz_id";
    private static final String PARAM_KEY__SUMMARY = "summary";
    private static final String PARAM_KEY__DESCRIPTION = "description";
    private static final String PARAM_KEY__LOCATION = "location";
    private static final String PARAM_KEY__ICAL_UID = "ical_uid";
    private static final String PARAM_KEY__EVT_ICAL = "evt_ical";

    private enum Method implements AbstractApiRequest.Method {

        CREATE(METHOD_NAME_CEATE),
        CREATE_SIMPLE(METHOD_NAME_CEATE_SIMPLE);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiCalendarEvent() {
        super(API_NAME);
    }

    /**
     * calendar, timeZone, event and the event start must be non-null, because getOriginalCalId,
     * getID and format are called on them directly. currentDate only feeds the UID.
     */
    public ApiRequestCall<BasicResponseVo> setAsCreate(final CalendarItem calendar, final TimeZone timeZone, final Date currentDate, final DateEvent event) {
        setApiMethod(Method.CREATE);
        // The formatters are created fresh on each call because SimpleDateFormat instances keep
        // mutable state and are not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

        putParam(PARAM_KEY__SUMMARY, event.getTitle());

        boolean isAllday = event.isAllDay();
        Date dateStart = event.getDateStart();
        Date dateEnd = event.getDateEnd();
        String timeZoneId = timeZone.getID();
        String dateTimeStart = null;
        String dateTimeEnd = null;
        // All-day values are bare yyyyMMdd dates. Timed values carry the zone, so zone Asia/Tokyo
        // at 09:30:00 gives TZID=Asia/Tokyo:<yyyyMMdd>T093000.
        if (isAllday) {
            dateTimeStart = dateFormat.format(dateStart);
            dateTimeEnd = dateEnd == null ? null : dateFormat.format(dateEnd);
        } else {
            dateTimeStart = String.format("TZID=%s:%sT%s", timeZoneId, dateFormat.format(dateStart), timeFormat.format(dateStart));
            dateTimeEnd = dateEnd == null ? null : String.format("TZID=%s:%sT%s", timeZoneId, dateFormat.format(dateEnd), timeFormat.format(dateEnd));
        }

        putParam(PARAM_KEY__IS_ALL_DAY, event.isAllDay());
        putParam(PARAM_KEY__DATETIME_START, dateTimeStart);
        // With no end date the dtend key is left out entirely rather than sent as null.
        if (event.getDateEnd() != null) {
            putParam(PARAM_KEY__DATETIME_END, dateTimeEnd);
        }

        // All-day events pass null as tz_id; timed events pass the zone's ID, such as Asia/Tokyo.
        putParam(PARAM_KEY__TZ_ID, event.isAllDay() ? null : timeZoneId);
        putParam(PARAM_KEY__ORIGINAL_CAL_ID, calendar.getOriginalCalId());
        putParam(PARAM_KEY__CAL_ID, calendar.getCalId());

        // The UID is the current moment as yyyyMMddTHHmmss, then a dash and four random
        // alphanumerics. Two events created in the same second therefore differ only by that
        // suffix.
        putParam(PARAM_KEY__ICAL_UID, String.format("%sT%s-%s@uid.example",
                dateFormat.format(currentDate),
                timeFormat.format(currentDate),
                RandomStringUtils.randomAlphanumeric(4)));
        putParam(PARAM_KEY__EVT_ICAL, "test");
        return generateCall(BasicResponseVo.class);
    }

    /**
     * Unlike setAsCreate, timeZone may be null here, and then tz_id is not put at all. Only cal_id
     * names the calendar, and no UID is built.
     */
    public ApiRequestCall<BasicResponseVo> setAsCreateSimple(final CalendarItem calendar, final DateEvent event, final TimeZone timeZone) {
        setApiMethod(Method.CREATE_SIMPLE);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

        putParam(PARAM_KEY__SUMMARY, event.getTitle());

        boolean isAllday = event.isAllDay();
        Date dateStart = event.getDateStart();
        Date dateEnd = event.getDateEnd();

        String dateTimeStart = null;
        String dateTimeEnd = null;
        if (isAllday) {
            // All-day events are sent with the end date moved to the following day.
            if (dateEnd != null) {
                // Calendar.add rolls over month and year ends, so an end on the last day of a
                // month becomes the first day of the next month.
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(dateEnd);
                endCal.add(Calendar.DATE, 1);
                dateEnd = endCal.getTime();
            }

            dateTimeStart = dateFormat.format(dateStart);
            dateTimeEnd = dateEnd == null ? null : dateFormat.format(dateEnd);
        } else {
            // There is no TZID prefix here; the zone goes only in tz_id. For example, 09:30:00
            // gives <yyyyMMdd>T093000.
            dateTimeStart = String.format("%sT%s", dateFormat.format(dateStart), timeFormat.format(dateStart));
            dateTimeEnd = dateEnd == null ? null : String.format("%sT%s", dateFormat.format(dateEnd), timeFormat.format(dateEnd));
        }

        putParam(PARAM_KEY__IS_ALL_DAY, event.isAllDay());
        putParam(PARAM_KEY__DATETIME_START, dateTimeStart);
        // This tests the original end rather than the shifted one. The two are null together, so
        // the outcome is the same.
        if (event.getDateEnd() != null) {
            putParam(PARAM_KEY__DATETIME_END, dateTimeEnd);
        }
        if (timeZone != null) {
            String timeZoneId = timeZone.getID();
            putParam(PARAM_KEY__TZ_ID, event.isAllDay() ? null : timeZoneId);
        }

        putParam(PARAM_KEY__CAL_ID, calendar.getCalId());

        return generateCall(BasicResponseVo.class);
    }
}
