package com.zalvono.dsmail.fragments.controller

import android.os.Bundle
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode

/**
 * Navigation actions a calendar screen hands to its host; fragment arguments are passed as a
 * Bundle.
 */
interface CalendarViewNavigation {

    /**
     * Set display mode
     */
    fun setDisplayMode(displayMode: CalendarDisplayMode)

    /**
     * Show event detail fragment
     */
    fun showEventDetailFragment(argument: Bundle)

    /**
     * Show event edit fragment
     */
    fun showEventEditFragment(argument: Bundle)

    /**
     * Show event search fragment
     */
    fun showEventSearchFragment()
}
