/*
 * Exposes the fragment's collectDatesContainsEventInCurrentMonth collector as a suspend function
 * reference.
 */
package com.zalvono.dsmail.fragments

import kotlin.reflect.KSuspendFunction0

internal val CalendarDayViewFragment.collectDatesContainsEventInCurrentMonthReference: KSuspendFunction0<Unit>
    get() = this::collectDatesContainsEventInCurrentMonth
