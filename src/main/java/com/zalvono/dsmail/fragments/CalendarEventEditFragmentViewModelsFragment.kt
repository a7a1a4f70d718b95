/*
 * Wraps a fragment as a function that returns that same fragment on every call.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment

class CalendarEventEditFragmentViewModelsFragment(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
