/*
 * Sends a calendar sync request for the user. A successful reply marks calendar support as
 * available, which callers read through isSupportCalendar after the work finishes.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiCalendarSyncUser;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class CalendarSyncUserWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
	/**
	 * Starts false and is set only in onHandleResponse, so it stays false when no response is
	 * handled.
	 */
	private boolean mIsSupportCalendar = false;

	public CalendarSyncUserWork(WorkEnvironment workEnvironment) {
		super(workEnvironment);
	}

	@Override
	protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
		return new ApiCalendarSyncUser().setAsSync();
	}

	@Override
	protected void onHandleResponse(BasicResponseVo response) {
		super.onHandleResponse(response);

		// Reaching this line means a response was handled; the reply body itself is not read.
		mIsSupportCalendar = true;
	}

	public boolean isSupportCalendar() {
		return mIsSupportCalendar;
	}
}
