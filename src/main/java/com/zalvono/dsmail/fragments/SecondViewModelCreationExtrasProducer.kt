/*
 * Supplies CreationExtras for a ViewModel lookup: the caller's producer result first, then the
 * owner's default extras, then empty extras.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class SecondViewModelCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val lazyOwner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val producerResult = extrasProducer?.invoke()
        if (producerResult != null) return producerResult
        // The owner is read only when the producer is absent or returns null; an owner without
        // default extras yields CreationExtras.Empty.
        val hasFactory = lazyOwner.value as? HasDefaultViewModelProviderFactory
        return hasFactory?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
