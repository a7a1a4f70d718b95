/*
 * Adapts a producer of any object into a ViewModelStoreOwner producer by casting its result.
 */
package com.zalvono.dsmail.fragments

import androidx.lifecycle.ViewModelStoreOwner

class CalendarEventEditFragmentViewModelsOwner(
    private val owner: () -> Any
) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        // Throws ClassCastException if the produced object is not a ViewModelStoreOwner.
        return owner.invoke() as ViewModelStoreOwner
    }

}
