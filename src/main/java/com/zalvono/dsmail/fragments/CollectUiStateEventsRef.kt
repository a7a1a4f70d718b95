package com.zalvono.dsmail.fragments

/**
 * Wraps collectUiStateEvents as a suspend () -> Unit for UiStateCollectionBlock.
 */
class CollectUiStateEventsRef(private val fragment: BaseAgendaViewFragment) : suspend () -> Unit {
    override suspend fun invoke() {
        fragment.collectUiStateEvents()
    }
}
