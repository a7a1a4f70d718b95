/*
 * Wraps one fragment as a function that always returns that same fragment.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment

/**
 * Provider for Fragment itself
 */
class FragmentSelfProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
