/*
 * Suspend callable that delegates to the fragment's processing-state collection when invoked.
 */
package com.zalvono.dsmail.fragments

class CollectIsProcessingRef(private val fragment: BaseAgendaViewFragment) : suspend () -> Unit {
    override suspend fun invoke() {
        fragment.collectIsProcessing()
    }
}
