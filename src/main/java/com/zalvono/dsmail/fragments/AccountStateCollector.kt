/*
 * Wraps the fragment's account-state collection as a suspend callable object.
 */
package com.zalvono.dsmail.fragments

internal class AccountStateCollector(
    private val receiver: CalendarDrawerFragment,
) {
    suspend operator fun invoke() {
        receiver.collectAccountState()
    }
}
