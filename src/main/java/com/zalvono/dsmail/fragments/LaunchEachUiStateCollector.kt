package com.zalvono.dsmail.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.reflect.KFunction

/**
 * Launches every collector function as its own child coroutine of the given CoroutineScope.
 */
internal class LaunchEachUiStateCollector(private val collectUiStates: List<KFunction<Unit>>) {
    /**
     * Returns once every collector is launched; the children keep running in scope, so one
     * collector never blocks another.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Each entry is a parameterless suspend function reference on the fragment.
        @Suppress("UNCHECKED_CAST")
        collectUiStates.forEach { scope.launch { (it as suspend () -> Unit)() } }
    }
}
