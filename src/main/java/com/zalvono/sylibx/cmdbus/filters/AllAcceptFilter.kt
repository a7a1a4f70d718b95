/*
 * A PackageFilter that accepts every package name unconditionally.
 */
package com.zalvono.sylibx.cmdbus.filters

/**
 * Trusts every package.
 */
class AllAcceptFilter : PackageFilter {
    override fun accept(packageName: String): Boolean = true
}
