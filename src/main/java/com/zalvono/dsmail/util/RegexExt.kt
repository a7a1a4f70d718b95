/*
 * Regex search over collections. Each element is turned into match items, either by a transform or
 * through MatchSource. An element is kept when any String, or any String inside a List, contains a
 * match.
 */
package com.zalvono.dsmail.util

import com.zalvono.dsmail.providers.contact.ContactUtils

fun Regex.match(matchItems: Collection<Any?>): Boolean {
    // An empty collection never matches.
    if (matchItems.isEmpty()) return false
    for (item in matchItems) {
        // Only Strings and Lists are checked. Non-String list elements and all other item types
        // are skipped.
        when (item) {
            is String -> if (this.containsMatchIn(item)) return true
            is List<*> -> if (item.filterIsInstance<String>()
                    .any { this.containsMatchIn(it) }) return true
        }
    }
    return false
}

fun <T> Collection<T>.filterBy(
    regex: Regex,
    transformToMatchItems: ((T) -> Collection<Any?>?)? = null
): List<T> {
    // Without a transform, only MatchSource items provide match items
    val transform = transformToMatchItems ?: { (it as? MatchSource)?.matchItems }
    return filterTo(arrayListOf()) {
        // An element whose transform gives null is excluded.
        val result = transform(it) ?: return@filterTo false

        regex.match(result)
    }
}

// (?i) == Pattern#CASE_INSENSITIVE
private const val REGEX_START = "(?i)^(.*\\s)?('*)"

fun <T : Matchable> Collection<T>.doContactSearchFilter(
    keyword: String,
    transformToMatchItems: ((T) -> Collection<Any?>?)? = null
): List<T> {
    val compareString = ContactUtils.getSubstringForCompare(keyword)
    // Escaping makes the keyword match literally. The prefix lets a match begin at the start of
    // the text or after whitespace, ignoring case, with optional leading apostrophes. For example,
    // "an" matches "Joe Ann" but not "Joanne".
    val regex = Regex(REGEX_START + Regex.escape(compareString))
    return filterBy(regex, transformToMatchItems)
}
