package com.zalvono.dsmail.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.reflect.KSuspendFunction0

// Runs each suspending collector in its own child coroutine.
internal fun CoroutineScope.launchCollectors(collectUiStates: List<KSuspendFunction0<Unit>>) = collectUiStates.forEach { launch { it() } }
