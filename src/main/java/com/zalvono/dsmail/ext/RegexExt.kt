package com.zalvono.dsmail.ext

import com.zalvono.dsmail.providers.contact.ContactUtils

/**
 * @param matchItems could support [String], list of [String] (matches if any of them matches)
 */
fun Regex.match(matchItems: Collection<*>): Boolean {
    if (matchItems.isEmpty()) {
        return false
    }

    // One matching item is enough; a list matches if any of its strings does.
    return matchItems.any {
        when (it) {
            is String -> containsMatchIn(it)
            is List<*> -> it.filterIsInstance<String>()
                .run { isNotEmpty() && any { containsMatchIn(it) } }

            else -> false
        }
    }
}

fun <T> Collection<T>.filterBy(regex: Regex, transformToMatchItems: ((T) -> Collection<*>?)? = null) = filter {
    // Without a transform, only MatchSource elements can match; any other element yields null and
    // is dropped.
    val transform = transformToMatchItems ?: { element -> (element as? MatchSource)?.matchItems }
    val items = transform(it)
    items != null && regex.match(items)
}

/**
 *  [?i] means case-insensitive comparison; [^] means start-of-line;
 *  [\\s] means any whitespace characters, e.g. white space, tab, line break;
 *  [('*)] means optional apostrophes;
 */
fun <T : Matchable> Collection<T>.doContactSearchFilter(
    keyword: String,
    transformToMatchItems: ((T) -> Collection<*>?)? = null
) = filterBy(
    Regex(
        "(?i)^(.*\\s)?('*)" + Regex.escape(
            ContactUtils.getSubstringForCompare(keyword)
        )
    ),
    transformToMatchItems
)
