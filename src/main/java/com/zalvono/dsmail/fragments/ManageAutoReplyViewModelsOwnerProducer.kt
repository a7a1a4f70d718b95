/*
 * Adapts an untyped producer into a ViewModelStoreOwner producer, casting each result.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ManageAutoReplyViewModelsOwnerProducer(private val ownerProducer: Function0<*>) : Lambda<ViewModelStoreOwner>(0), Function0<ViewModelStoreOwner> {
    /**
     * A null result, or one that is not a ViewModelStoreOwner, throws ClassCastException at this
     * call.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
