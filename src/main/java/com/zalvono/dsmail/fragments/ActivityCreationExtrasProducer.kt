/*
 * Produces view-model CreationExtras, preferring the optional supplied producer over the host
 * activity's defaults.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val fragment: Fragment,
): Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // A null producer or a null result falls back.
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
