/*
 * Narrows an untyped owner producer to ViewModelStoreOwner.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProducer(private val ownerProducer: () -> Any) : () -> ViewModelStoreOwner {
    override operator fun invoke(): ViewModelStoreOwner {
        // A non-owner result throws ClassCastException here.
        return ownerProducer() as ViewModelStoreOwner
    }
}
