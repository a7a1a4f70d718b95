/*
 * Suspend callable that runs the fragment's agenda view-state collection when invoked.
 */
package com.zalvono.dsmail.fragments

class CollectAgendaCalendarViewStatesRef(private val fragment: BaseAgendaViewFragment) : suspend () -> Unit {
    override suspend fun invoke() {
        fragment.collectAgendaCalendarViewStates()
    }
}
