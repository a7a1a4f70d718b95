/*
 * Displays a fixed empty-message layout as the fragment's view, inflated without attaching it to
 * the container. newInstance takes no arguments.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvono.dsmail.R

class EmptyMessageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_no_message, container, false)

    companion object {
        @JvmStatic
        fun newInstance(): EmptyMessageFragment = EmptyMessageFragment()
    }
}
