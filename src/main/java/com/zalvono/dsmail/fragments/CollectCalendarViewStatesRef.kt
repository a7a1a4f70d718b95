/*
 * Suspend callable that delegates to the fragment's calendar view-state collection.
 */
package com.zalvono.dsmail.fragments

class CollectCalendarViewStatesRef(private val fragment: BaseAgendaViewFragment) : suspend () -> Unit {
    override suspend fun invoke() {
        fragment.collectCalendarViewStates()
    }
}
