package com.zalvono.sylibx.cmdbus.internal.util

import com.zalvono.sylibx.cmdbus.filters.PackageFilter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The package filters registered for each provider name, in registration order.
 */
internal object FilterManager {
    private val filterMap = ConcurrentHashMap<String, CopyOnWriteArrayList<PackageFilter>>()

    fun register(name: String, filter: PackageFilter) {
        filterMap.getOrPut(name) { CopyOnWriteArrayList() }.add(filter)
    }

    /**
     * The filters of the name, or null when none has been registered for it.
     */
    fun getFilters(name: String): List<PackageFilter>? = filterMap[name]
}
