package com.zalvono.dsmail.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/** Launches every collector in its own coroutine each time the owner reaches STARTED. */
internal suspend fun LifecycleOwner.collectUiStatesScope(
    collectUiStates: List<suspend () -> Unit>,
) = repeatOnLifecycle(Lifecycle.State.STARTED) {
    // Each collector gets its own coroutine, so one that never returns cannot block the rest. All
    // are cancelled when the owner drops below STARTED.
    collectUiStates.forEach { launch { it() } }
}
