/*
 * Exposes collectIsAutoReplyEnabled as a bound, zero-argument suspend function value that can be
 * passed around and invoked later.
 */
package com.zalvono.dsmail.fragments

import kotlin.reflect.KSuspendFunction0

internal val ManageAutoReplyFragment.collectIsAutoReplyEnabledRef: KSuspendFunction0<Unit>
    get() = this::collectIsAutoReplyEnabled
