/*
 * Declares one hook, finishComposition, for implementers to handle.
 */
package com.zalvono.dsmail.model.composer

interface CompositionCallback {
    fun finishComposition()
}
