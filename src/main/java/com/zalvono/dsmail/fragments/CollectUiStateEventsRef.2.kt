package com.zalvono.dsmail.fragments

import kotlin.reflect.KSuspendFunction0

/**
 * Each access creates a new reference bound to this fragment instance.
 */
internal val ManageAutoReplyFragment.collectUiStateEventsRef: KSuspendFunction0<Unit>
    get() = this::collectUiStateEvents
