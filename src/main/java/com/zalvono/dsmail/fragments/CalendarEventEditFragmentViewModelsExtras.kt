/*
 * Supplies the CreationExtras used when a view model is created, as a function object that callers
 * invoke.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class CalendarEventEditFragmentViewModelsExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // Falls back in order: the caller's producer if one was given, else the owner's default
        // extras when the owner has a default factory, else CreationExtras.Empty. ownerLazy.value
        // is read only when no producer was passed.
        return extrasProducer?.invoke()
                ?: (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
    }
}
