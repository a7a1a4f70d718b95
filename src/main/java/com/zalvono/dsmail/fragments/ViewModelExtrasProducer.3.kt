/*
 * Produces CreationExtras for a ViewModel whose store owner is resolved lazily.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProducer(private val extrasProducer: (() -> CreationExtras)?,
                              private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // Order: the explicit producer first, then the owner's defaults when it implements
        // HasDefaultViewModelProviderFactory, else Empty; reading the value initializes the lazy
        // owner.
        return extrasProducer?.invoke() ?:
        (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?:
        CreationExtras.Empty
    }
}
