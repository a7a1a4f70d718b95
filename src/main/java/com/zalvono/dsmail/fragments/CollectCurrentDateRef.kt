/*
 * Suspend callable that delegates to the fragment's current-date collection when invoked.
 */
package com.zalvono.dsmail.fragments

class CollectCurrentDateRef(private val fragment: BaseAgendaViewFragment) : suspend () -> Unit {
    override suspend fun invoke() {
        fragment.collectCurrentDate()
    }
}
