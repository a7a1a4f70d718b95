/*
 * Returns the same fragment it was built with on each call.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment

class ViewModelFragmentProducer(private val fragment: Fragment): () -> Fragment {

    override fun invoke(): Fragment = fragment
}
