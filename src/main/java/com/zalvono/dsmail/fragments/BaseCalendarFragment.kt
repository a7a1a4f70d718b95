/*
 * Base for calendar child fragments that must sit inside a parent fragment supplying navigation
 * and callback components. The parent is captured on attach and released on detach, and both
 * accessors look it up again on every read.
 */
package com.zalvono.dsmail.fragments

import android.content.Context

import androidx.fragment.app.Fragment

import com.zalvono.dsmail.fragments.controller.CalendarViewNavigation
import com.zalvono.dsmail.fragments.controller.HostCalendarViewCallback
import com.zalvono.dsmail.fragments.controller.HostCalendarViewComponentProvider

abstract class BaseCalendarFragment : Fragment(), IfFragment {
    private var hostCalendarViewComponentProvider: HostCalendarViewComponentProvider? = null

    /**
     * Null before attach, after detach, or when the provider's reference yields nothing, so
     * callers must handle absence.
     */
    protected val calendarNavigation: CalendarViewNavigation?
        get() = hostCalendarViewComponentProvider?.calendarViewNavigation?.get()

    protected val hostCalendarCallback: HostCalendarViewCallback?
        get() = hostCalendarViewComponentProvider?.hostCalendarViewCallback?.get()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time, so a fragment placed under the wrong parent crashes at once
        // instead of running without its host.
        if (parentFragment !is HostCalendarViewComponentProvider) {
            throw RuntimeException("$parentFragment must implement ${HostCalendarViewComponentProvider::class.java}")
        }
        hostCalendarViewComponentProvider = parentFragment as HostCalendarViewComponentProvider
    }

    override fun onDetach() {
        hostCalendarViewComponentProvider = null
        super.onDetach()
    }

    /**
     * Never consumes back presses unless a subclass overrides this.
     */
    override fun handleBack(isFromAppIcon: Boolean): Boolean = false
}
