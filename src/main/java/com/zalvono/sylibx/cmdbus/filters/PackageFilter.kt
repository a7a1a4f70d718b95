package com.zalvono.sylibx.cmdbus.filters

/**
 * Decides whether data from (or to) a package is trusted.
 */
interface PackageFilter {
    fun accept(packageName: String): Boolean
}
