/*
 * Delegates every invoke to the wrapped producer, so a new lookup happens per call.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provider for ViewModelStoreOwner
 */
class ViewModelStoreOwnerProducer2(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
