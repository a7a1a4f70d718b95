/*
 * A callable that returns the same fragment it was built with.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment

internal class ViewModelFragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
