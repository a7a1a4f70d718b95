/*
 * A Matchable that also exposes a collection of possibly null items.
 */
package com.zalvono.dsmail.ext

interface MatchSource: Matchable {
    val matchItems: Collection<Any?>
}
