package com.zalvono.dsmail.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.launch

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
