/*
 * Runs each listed suspend block concurrently, each in its own child coroutine of the receiver
 * scope.
 */
package com.zalvono.dsmail.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launcher for collectUiState jobs
 */
private class CollectUiStatesLauncher(private val collectUiStates: List<suspend () -> Unit>) {
    fun CoroutineScope.launchAll() {
        collectUiStates.forEach {
            // Separate launches stop one long-suspending block from delaying the rest.
            launch {
                it()
            }
        }
    }
}
