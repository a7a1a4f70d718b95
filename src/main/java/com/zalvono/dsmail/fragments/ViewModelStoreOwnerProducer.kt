/*
 * Hands each invoke to the wrapped producer, calling it again every time with no caching.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provider for ViewModelStoreOwner
 */
class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
