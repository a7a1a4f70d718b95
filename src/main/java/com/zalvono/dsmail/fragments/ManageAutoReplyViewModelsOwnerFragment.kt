/*
 * Function that always returns the fragment it was built with, so that fragment can act as its own
 * ViewModelStoreOwner.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ManageAutoReplyViewModelsOwnerFragment(private val fragment: Fragment) : Lambda<Fragment>(0), Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
