/*
 * Starts every function in the list in its own coroutine of the given scope.
 */
package com.zalvono.dsmail.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CollectUiStatesLauncher(
    private val collectUiStates: List<suspend () -> Unit>
) {
    suspend fun launchAll(scope: CoroutineScope) {
        // Functions are launched in list order, but launchAll returns without waiting for any of
        // them to finish.
        collectUiStates.forEach { function ->
            scope.launch { function() }
        }
    }
}
