package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvono.dsmail.R

/**
 * A blank screen, shown when a host is asked for a fragment it does not know.
 */
class EmptyFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_empty, container, false)

    companion object {
        @JvmStatic
        fun newInstance(): EmptyFragment = EmptyFragment()
    }
}
