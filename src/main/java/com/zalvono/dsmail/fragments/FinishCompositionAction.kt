/*
 * Wraps the composer's finishComposition call as a no-argument function object.
 */
package com.zalvono.dsmail.fragments

class FinishCompositionAction(private val fragment: ComposerFragment) : () -> Unit {
    override fun invoke() {
        fragment.finishComposition()
    }
}
