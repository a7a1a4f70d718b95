/*
 * Returns a bound reference to the fragment's collectInputAndCandidate, usable from public inline
 * functions.
 */
package com.zalvono.dsmail.fragments

import kotlin.reflect.KSuspendFunction0

@PublishedApi
internal fun ChooseCalendarParticipantFragment.collectInputAndCandidateReference(): KSuspendFunction0<Unit> =
    this::collectInputAndCandidate
