package com.zalvono.sylib.ui3.fragment

import androidx.annotation.StringRes

/**
 * A fragment that gives the title its host screen shows for it.
 */
interface IfTitleFragment {
    @StringRes
    fun getTitleResId(): Int
}
