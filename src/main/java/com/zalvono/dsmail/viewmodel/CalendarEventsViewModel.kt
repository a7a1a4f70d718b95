/*
 * Supplies BaseEventsViewModel with a CalendarEventRepository, created once per view model
 * instance.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import com.zalvono.dsmail.repository.CalendarEventRepository

class CalendarEventsViewModel(application: Application): BaseEventsViewModel(application) {

    override val eventRepository = CalendarEventRepository()
}
