/*
 * Wraps collectUiStateEvents from two fragments as argument-free suspend callables.
 */
package com.zalvono.dsmail.fragments

import kotlin.reflect.KSuspendFunction0

internal val CalendarDayViewFragment.collectUiStateEventsReference: KSuspendFunction0<Unit>
    get() = this::collectUiStateEvents

/**
 * Calling an instance suspends in the fragment's collectUiStateEvents.
 */
internal class CollectUiStateEventsReference(private val fragment: CalendarEventEditRepeatSettingFragment) {
    suspend operator fun invoke() {
        fragment.collectUiStateEvents()
    }
}
