/*
 * A PackageFilter that rejects every package name unconditionally.
 */
package com.zalvono.sylibx.cmdbus.filters

/**
 * Trusts no package.
 */
class AllRejectFilter : PackageFilter {
    override fun accept(packageName: String): Boolean = false
}
