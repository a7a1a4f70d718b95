/*
 * Runs several suspend collectors side by side, starting them each time the owner reaches STARTED
 * and cancelling them when it drops below.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlin.reflect.KSuspendFunction0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LifecycleUiStateCollector(
    private val owner: LifecycleOwner,
    private val collectUiStates: List<KSuspendFunction0<Unit>>,
) {
    /**
     * Suspends until the lifecycle is destroyed, so callers launch it in a separate coroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        owner.repeatOnLifecycle(
            state = Lifecycle.State.STARTED,
            block = {
                // Each collector runs in its own coroutine while the owner is at least STARTED.
                collectUiStates.forEach { collectUiState ->
                    launch { collectUiState() }
                }
            },
        )
    }
}
