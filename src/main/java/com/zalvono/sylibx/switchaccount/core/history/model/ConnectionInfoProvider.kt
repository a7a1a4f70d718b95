/*
 * A read-only description of a connection: the address the user typed, the account, and whether
 * HTTPS is used.
 */
package com.zalvono.sylibx.switchaccount.core.history.model

interface ConnectionInfoProvider {
    val userInputAddress: String
    val account: String
    val isHttps: Boolean
}
