/*
 * Gives the ViewModelStore of the owner held in a Lazy, reading that Lazy's value each time it is
 * invoked.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class CalendarEventEditFragmentViewModelsStore(
    private val ownerProducer: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = ownerProducer.value.viewModelStore
}
