/*
 * Wraps a no-argument suspend function; invoke ignores its scope argument and just calls it.
 */
package com.zalvono.dsmail.fragments

import kotlinx.coroutines.CoroutineScope

import kotlin.reflect.KSuspendFunction0

internal class CollectUiStateAction(
    private val collectUiState: KSuspendFunction0<Unit>
) {
    suspend operator fun invoke(scope: CoroutineScope) = collectUiState()
}
