package com.zalvono.dsmail.fragments

import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KSuspendFunction0

// Coroutine block that runs the given suspend function reference inside a scope.
class CollectUiStateBlock(collectUiState: KSuspendFunction0<Unit>) : suspend (CoroutineScope) -> Unit {
    private val collectUiState = collectUiState

    /**
     * The scope argument is unused; collectUiState runs in the calling coroutine until it returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        collectUiState()
    }
}
