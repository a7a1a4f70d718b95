/*
 * Wraps a leave callback so that invoking this object simply runs it.
 */
package com.zalvono.dsmail.fragments

class LeaveActionRunner(private val leaveAction : () -> Unit) :() -> Unit {

    override fun invoke() {
        leaveAction.invoke()
    }
}
