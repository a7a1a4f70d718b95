package com.zalvono.dsmail.providers.calendar

/**
 * A functional object that extract the first field of [Pair].
 */
internal object AutoFillPairFirst : (Pair<String, String>) -> Comparable<*> {
    /**
     * For pairs built by AutoFillPairReader, this is the summary value.
     */
    override fun invoke(pair: Pair<String, String>): Comparable<*> = pair.first
}
