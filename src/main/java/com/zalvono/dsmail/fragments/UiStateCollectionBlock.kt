package com.zalvono.dsmail.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.launch

/**
 * Collects a bunch of ui states while [owner]'s lifecycle is at least [Lifecycle.State.STARTED].
 * [repeatOnLifecycle] suspends until the owner's lifecycle is DESTROYED;
 * each of [collectUiStates] is launched on its own coroutine, which is cancelled when the lifecycle
 * falls below STARTED and launched again when it reaches STARTED.
 */
class UiStateCollectionBlock(
    private val owner: LifecycleOwner,
    private val collectUiStates: List<suspend () -> Unit>,
) {
    /**
     * Suspends until the owner is destroyed, so callers must run it in its own coroutine.
     */
    suspend fun run() {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each collector gets its own coroutine, so one that never completes cannot stop the
            // later ones from starting.
            collectUiStates.forEach { collectUiState ->
                launch { collectUiState.invoke() }
            }
        }
    }
}
