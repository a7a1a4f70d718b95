/*
 * A Matchable that exposes matchItems, the values regex filtering inspects.
 */
package com.zalvono.dsmail.util

interface MatchSource : Matchable {
    val matchItems: Collection<Any?>
}
