/*
 * Bound reference to the fragment's collectParticipants, callable from public inline functions.
 */
package com.zalvono.dsmail.fragments

import kotlin.reflect.KSuspendFunction0

@PublishedApi
internal fun ChooseCalendarParticipantFragment.collectParticipantsReference(): KSuspendFunction0<Unit> =
    this::collectParticipants
