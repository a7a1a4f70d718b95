/*
 * Asks the server to create a calendar event from a DateEvent and the CalendarItem it belongs to.
 * Both are captured by the constructor and read only when the request call is prepared.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.CalendarItem;
import com.zalvono.dsmail.model.data.DateEvent;
import com.zalvono.dsmail.net.request.ApiCalendarEvent;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class CalendarEventCreateWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
	private DateEvent mDateEvent;
	private CalendarItem mCalendarItem;

	public CalendarEventCreateWork(WorkEnvironment workEnvironment, DateEvent dateEvent, CalendarItem calendarItem) {
		super(workEnvironment);
		mDateEvent = dateEvent;
		mCalendarItem = calendarItem;
	}

	@Override
	protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
		// The third argument is always null here; the event and calendar passed to the constructor
		// are used as they are, with no null check.
		return new ApiCalendarEvent().setAsCreateSimple(mCalendarItem, mDateEvent, null);
	}

}
