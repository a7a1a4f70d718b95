/*
 * Returns the ViewModelStore of the owner held by the lazy delegate.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ManageAutoReplyViewModelsStore(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    override  fun invoke(): ViewModelStore   {
        // The first read of value resolves the lazy owner. Later calls reuse that same owner.
        return ownerDelegate.value.viewModelStore
    }
}
