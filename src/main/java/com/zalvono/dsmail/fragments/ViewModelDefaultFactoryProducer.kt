/*
 * Supplies the ViewModel factory. It uses the owner's default factory when the owner implements
 * HasDefaultViewModelProviderFactory, and the fragment's factory otherwise.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelDefaultFactoryProducer(
    private val fragment: Fragment,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        (ownerLazy.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
            ?.let { return it }
        // Reached when the cast fails. Reading ownerLazy.value above resolves the owner either
        // way.
        return fragment.defaultViewModelProviderFactory
    }
}
