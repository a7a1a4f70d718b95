/*
 * Response wrapping a collection of calendars whose getter never returns null.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.member.CalendarVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collection;
import java.util.Collections;

public class CalendarListResponseVo extends BasicResponseVo {
    private Collection<CalendarVo> data;

    public Collection<CalendarVo> getCalendarList() {
        // When data is absent it returns the shared immutable empty list, so callers must not add
        // to the result.
        return data != null ? data : Collections.<CalendarVo>emptyList();
    }
}
