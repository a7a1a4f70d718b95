package com.zalvono.dsmail.util

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Throws instead of returning null, so callers can rely on a non-null Bundle.
 */
fun Fragment.requireArgument(): Bundle =
    arguments ?: throw IllegalArgumentException("Fragment $this arguments == null")

/**
 * Shows the dialog only if the fragment manager has not saved its state yet.
 */
fun DialogFragment.showWithCheck(fragmentManager: FragmentManager, tag: String?) {
    // After the state is saved the dialog is dropped without notice, so callers get no error.
    if (!fragmentManager.isStateSaved) {
        show(fragmentManager, tag)
    }
}
