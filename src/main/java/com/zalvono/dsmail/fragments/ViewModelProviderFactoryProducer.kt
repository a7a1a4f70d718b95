/*
 * Picks the ViewModel factory from the lazily held owner when it offers a default, else from the
 * fragment.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provider for ViewModelProviderFactory
 */
class ViewModelProviderFactoryProducer(
    private val fragment: Fragment,
    private val ownerLazy: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The Lazy is read only when the factory is asked for.
        val owner = ownerLazy.value
        // Owners that are not HasDefaultViewModelProviderFactory fall back to the fragment's own
        // default factory.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
