/*
 * Lets a fragment ask its host for a Toolbar, selected by an optional tag.
 */
package com.zalvono.dsmail.fragments

import androidx.appcompat.widget.Toolbar

interface IfFragmentCallbacks {
    fun getRelatedToolbar(tag: String?): Toolbar
}
