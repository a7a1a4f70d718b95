package com.zalvono.dsmail.fragments

import kotlinx.coroutines.CoroutineScope

/*
 * Coroutine block that runs the fragment's suspending collectUiState function.
 */
internal class CollectUiStateBlock(
        private val collectUiState: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope is ignored; collectUiState still runs in, and is cancelled with, the caller's
     * coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        collectUiState.invoke()
    }
}
