/*
 * Suspend callable that delegates to the fragment's previous/next loading collection when invoked.
 */
package com.zalvono.dsmail.fragments

class CollectLoadingPrevAndNextRef(private val fragment: BaseAgendaViewFragment) : suspend () -> Unit {
    override suspend fun invoke() {
        fragment.collectLoadingPrevAndNext()
    }
}
