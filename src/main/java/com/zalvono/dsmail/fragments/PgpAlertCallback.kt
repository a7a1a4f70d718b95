/*
 * Wraps a supplied callback, and invoking this object runs it unchanged.
 */
package com.zalvono.dsmail.fragments

class PgpAlertCallback (private val pgpCallback : () -> Unit) : () -> Unit {

    override fun invoke() {
        pgpCallback.invoke()
    }
}
