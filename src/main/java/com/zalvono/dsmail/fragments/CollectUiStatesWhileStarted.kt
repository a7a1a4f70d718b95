package com.zalvono.dsmail.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import kotlin.reflect.KSuspendFunction0

/**
 * Runs every collector in its own coroutine each time the owner reaches STARTED,
 * cancelling them when it drops below that state.
 */
internal suspend fun LifecycleOwner.collectUiStatesWhileStarted(collectUiStates: List<KSuspendFunction0<Unit>>) {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Each collector gets its own coroutine, so one that never returns does not keep the ones
        // after it from starting.
        collectUiStates.forEach { launch { it() } }
    }
}

@PublishedApi
internal suspend inline fun collectUiStatesWhileStarted(
    lifecycleOwner: LifecycleOwner,
    vararg collectUiStates: suspend () -> Unit
) {
    lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Each collector gets its own coroutine so one never-ending collect cannot block the rest.
        // All are cancelled below STARTED.
        collectUiStates.forEach { launch { it() } }
    }
}
