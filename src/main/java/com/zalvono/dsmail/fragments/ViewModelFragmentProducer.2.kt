/*
 * Returns the fragment it was built with on every call.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment

class ViewModelFragmentProducer(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
