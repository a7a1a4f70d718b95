/*
 * Supplies CreationExtras for a ViewModel scoped to the fragment's host activity.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityViewModelExtrasProducer(private val extrasProducer: (() -> CreationExtras)?,
                                      private val fragment: Fragment) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // A caller-supplied producer wins; otherwise the activity's defaults are used, and
        // requireActivity throws if the fragment is unattached.
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
