/*
 * Exposes calendar navigation and the host callback through weak references, whose get() may
 * return null.
 */
package com.zalvono.dsmail.fragments.controller

import java.lang.ref.WeakReference

interface HostCalendarViewComponentProvider {

    val calendarViewNavigation: WeakReference<CalendarViewNavigation>

    val hostCalendarViewCallback: WeakReference<HostCalendarViewCallback>

}
