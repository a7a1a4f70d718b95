package com.zalvono.dsmail.providers.calendar

/**
 * A functional object that extract the second field of [Pair].
 */
internal object AutoFillPairSecond : (Pair<String, String>) -> Comparable<*> {
    /**
     * For pairs built by AutoFillPairReader, this is the original_cal_id value.
     */
    override fun invoke(pair: Pair<String, String>): Comparable<*> = pair.second
}
