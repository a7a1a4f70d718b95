/*
 * Contract for handing an implementation a collection of calendar items.
 */
package com.zalvono.dsmail.model.runtime;

import com.zalvono.dsmail.model.data.CalendarItem;

import java.util.Collection;

public interface IfCalendarManager {

    void setCalendars(Collection<CalendarItem> calendars);

}
