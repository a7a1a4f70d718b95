/*
 * Chooses the ViewModel factory, using the owner's default factory when it offers one and
 * otherwise the fragment's default factory.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelFactoryProducer(
    private val fragment: Fragment,
    private val lazyOwner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // An owner that does not implement HasDefaultViewModelProviderFactory casts to null, which
        // hands the choice to the fragment.
        val hasFactory = lazyOwner.value as? HasDefaultViewModelProviderFactory
        val factoryFromOwner = hasFactory?.defaultViewModelProviderFactory
        return factoryFromOwner ?: fragment.defaultViewModelProviderFactory
    }
}
