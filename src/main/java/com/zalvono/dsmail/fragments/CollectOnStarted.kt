package com.zalvono.dsmail.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

// Each collector gets its own coroutine, restarted whenever the owner comes back to STARTED.
internal suspend fun LifecycleOwner.collectOnStarted(
    collectUiStates: List<suspend () -> Unit>,
) {
    // Suspends until the owner is destroyed; dropping below STARTED cancels this block and every
    // collector launched in it.
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Separate launches keep one collector that never returns from blocking the rest.
        collectUiStates.forEach { collectInScope ->
            launch { collectInScope() }
        }
    }
}
