/*
 * Wraps one Espresso counting idling resource whose counter stays at 0 or 1. It increments only
 * when idle and decrements only when busy, so repeated calls never stack.
 */
package com.zalvono.dsmail.util

import androidx.test.espresso.idling.CountingIdlingResource

object CountingIdlingResourceUtil {

    val idlingResource: CountingIdlingResource = CountingIdlingResource("CountingIdlingResourceUtil")

    fun increaseIdlingResource() {
        if (idlingResource.isIdleNow) {
            idlingResource.increment()
        }
    }

    @JvmStatic
    fun decreaseIdlingResource() {
        if (!idlingResource.isIdleNow) {
            idlingResource.decrement()
        }
    }
}
