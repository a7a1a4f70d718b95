/*
 * Extends IfFragment with a request that the fragment refresh its title.
 */
package com.zalvono.dsmail.fragments

interface IfMailFragment : IfFragment {
    fun invalidateTitle()
}
