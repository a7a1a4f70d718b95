/*
 * Wraps the agenda fragment's UI-event collection as a suspend callable. It also exposes the
 * auto-reply fragment's equivalent as a bound function reference.
 */
package com.zalvono.dsmail.fragments

import kotlin.reflect.KSuspendFunction0

class CollectUiStateEventsRef(private val fragment: BaseAgendaViewFragment) : suspend () -> Unit {
    override suspend fun invoke() {
        fragment.collectUiStateEvents()
    }
}

internal val ManageAutoReplyFragment.collectUiStateEventsRef: KSuspendFunction0<Unit>
    get() = this::collectUiStateEvents
