package com.zalvono.dsmail.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlin.reflect.KFunction

/**
 * Runs the given collector functions while the owner is at least STARTED;
 * they are cancelled when it falls below STARTED and launched again on the next start.
 */
internal class RepeatOnLifecycleCollector(
    private val owner: LifecycleOwner,
    private val collectUiStates: List<KFunction<Unit>>
) {
    suspend operator fun invoke() {
        // Suspends until the owner is destroyed; each restart builds a fresh launcher and runs
        // every collector again from the start.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            LaunchEachUiStateCollector(collectUiStates).invoke(this)
        }
    }
}
