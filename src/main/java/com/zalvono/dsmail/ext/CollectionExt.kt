/*
 * Collection helpers: grouping pair keys by their values, and testing two predicates separately.
 */
package com.zalvono.dsmail.ext

/**
 * Keys keep their input order, e.g. (a,1),(b,2),(c,1) gives {1=[a,c], 2=[b]}.
 */
fun <K, V> Iterable<Pair<K, V>>.groupByValue(): Map<V, List<K>> {
    return buildMap<V, MutableList<K>> {
        for ((key, value) in this@groupByValue) {
            getOrPut(value) { mutableListOf() }.add(key)
        }
    }
}

inline fun <T> Iterable<T>.containsBoth(
    predicate1: (T) -> Boolean,
    predicate2: (T) -> Boolean
): Boolean {
    // The two predicates may be matched by different elements.
    return any(predicate1) && any(predicate2)
}
