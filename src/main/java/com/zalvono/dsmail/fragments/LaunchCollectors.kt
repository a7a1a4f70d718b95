package com.zalvono.dsmail.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Starts each collector in its own coroutine of the given scope.
internal suspend fun CoroutineScope.launchCollectors(
    collectUiStates: List<suspend () -> Unit>
) {
    // Children start in list order and run concurrently; this returns without waiting for them.
    collectUiStates.forEach { collectUiState ->
        launch {
            collectUiState()
        }
    }
}
