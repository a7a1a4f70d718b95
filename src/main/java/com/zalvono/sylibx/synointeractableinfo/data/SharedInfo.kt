/*
 * Immutable holder for one address with an optional port, alias, package name, scheme and
 * patterns.
 */
package com.zalvono.sylibx.synointeractableinfo.data

import kotlin.collections.emptyList

class SharedInfo(val address: String, val port: Int = -1, val alias: String? = null, val packageName: String? = null, val scheme: String? = null, val patterns: List<String> = emptyList()) {
    val isQuickConnectId: Boolean
        get() {
            return address.isNotEmpty() && address.indexOf('.') < 0 && address.indexOf(':') < 0
        }
}
