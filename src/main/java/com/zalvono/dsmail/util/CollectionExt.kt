/*
 * Holds collection helpers: one tests whether any element matches a predicate, and one inverts
 * pairs into groups by their second value.
 */
package com.zalvono.dsmail.util

fun <T> Iterable<T>.contains(predicate: (T) -> Boolean): Boolean {
    return firstOrNull(predicate) != null
}

/**
 * Keys are grouped under their value in the order each value is first seen, so [(a,1),(b,2),(c,1)]
 * gives {1=[a,c], 2=[b]}.
 */
fun <K, V> Iterable<Pair<K, V>>.groupByValue(): Map<V, List<K>> {
    val result = LinkedHashMap<V, MutableList<K>>()
    for (entry in this) {
        val value = entry.second
        val key = entry.first
        var list = result[value]
        if (list == null) {
            list = ArrayList()
            result[value] = list
        }
        list.add(key)
    }
    return result
}
