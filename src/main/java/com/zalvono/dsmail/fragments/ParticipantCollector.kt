package com.zalvono.dsmail.fragments

/**
 * Wraps collectParticipant on the fragment so it can sit in a collector list.
 */
internal class ParticipantCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectParticipant()
}
