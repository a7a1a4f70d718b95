package com.zalvono.sylibx.switchaccount.webapi.interfaces

/**
 * Simple transfer class name to TAG:
 * the simple class name, or the full class name for anonymous objects
 */

interface LogInterface {
    val Any.TAG: String
        get() = if (!javaClass.isAnonymousClass) {
            javaClass.simpleName
        } else javaClass.name
}
