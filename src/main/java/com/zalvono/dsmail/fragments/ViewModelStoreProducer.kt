/*
 * Supplies the ViewModelStore of a lazily resolved owner.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class ViewModelStoreProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {

    override operator fun invoke(): ViewModelStore {
        // The owner is resolved on first call, not at construction.
        return ownerDelegate.value.viewModelStore
    }
}
