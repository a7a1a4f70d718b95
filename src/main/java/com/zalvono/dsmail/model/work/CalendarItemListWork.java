/*
 * Fetches the user's calendars, turns each CalendarVo into a CalendarItem, and hands the list to
 * the calendar manager. The same list becomes this work's result. onHandleResponse must fill
 * mCalendarItems before onSetResult reads it.
 */
package com.zalvono.dsmail.model.work;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.CalendarItem;
import com.zalvono.dsmail.model.runtime.IfCalendarManager;
import com.zalvono.dsmail.net.request.ApiCalendarCal;
import com.zalvono.dsmail.net.vos.CalendarVo;
import com.zalvono.dsmail.net.vos.response.CalendarListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import java.util.ArrayList;
import java.util.Collection;

public class CalendarItemListWork extends AbstractApiRequestWork<Collection<CalendarItem>, CalendarListResponseVo> {
	private IfCalendarManager mCalendarManager;
	/**
	 * Stays null until a response has been handled.
	 */
	private Collection<CalendarItem> mCalendarItems;

	public CalendarItemListWork(WorkEnvironment workEnvironment, IfCalendarManager calendarManager) {
		super(workEnvironment);
		mCalendarManager = calendarManager;
	}

	@Override
	protected ApiRequestCall<CalendarListResponseVo> onPrepareRequestCall() {
		return new ApiCalendarCal().setAsList();
	}

	@Override
	protected void onHandleResponse(CalendarListResponseVo response) {
		// The base handling runs first; the conversion below only begins after it returns.
		super.onHandleResponse(response);

		// Collections2.transform returns a lazy view, so it is copied once into a list. The
		// manager and the result share this same list of CalendarItem objects.
		Collection<CalendarItem> calendarItems = new ArrayList<>(Collections2.transform(response.getCalendarList(), (CalendarVo calendarVo) -> {
			return new CalendarItem(calendarVo);
		}));
		// The manager gets the list before this work reports it, so it already holds the calendars
		// when a caller sees the result.
		mCalendarManager.setCalendars(calendarItems);
		mCalendarItems = calendarItems;
	}

	@Override
	protected void onSetResult(WorkStatusHandler<Collection<CalendarItem>> workStatusHandler) {
		super.onSetResult(workStatusHandler);
		// If onHandleResponse never ran, this sets a null result rather than an empty collection.
		workStatusHandler.setResult(mCalendarItems);
	}
}
