/*
 * Chooses the ViewModelProvider.Factory used to create a view model. The owner is resolved lazily,
 * and only when this function is invoked. The fragment passed in is the fallback when the owner
 * offers no default factory.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Provides the owner's default [ViewModelProvider.Factory], falling back to the fragment's own default factory.
 */
class ManageAutoReplyViewModelsFactory(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner?>
) : Lambda<ViewModelProvider.Factory>(0),
    Function0<ViewModelProvider.Factory> {
    override operator fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        // Any owner that does not implement HasDefaultViewModelProviderFactory, including a null
        // owner, goes straight to the fragment's factory below.
        if (owner is HasDefaultViewModelProviderFactory) {
            val defaultViewModelProviderFactory =
                owner.defaultViewModelProviderFactory
            if (defaultViewModelProviderFactory != null) return defaultViewModelProviderFactory
        }
        return fragment.defaultViewModelProviderFactory
    }
}
