/*
 * Extension helpers for fragments. They fetch the arguments or throw, show a dialog only when the
 * manager's state is not yet saved, and on large screens size a dialog window to match its parent
 * fragment's view.
 */
package com.zalvono.dsmail.ext

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zalvono.dsmail.util.ViewUtilities

fun Fragment.requireArgument(): Bundle {
    return arguments ?: throw IllegalArgumentException("Fragment $this arguments == null")
}

fun DialogFragment.showWithCheck(fragmentManager: FragmentManager, tag: String?) {
    // Committing a dialog after state is saved throws, so the dialog is just not shown.
    if (fragmentManager.isStateSaved) {
        return
    }
    show(fragmentManager, tag)
}

fun DialogFragment.setLayoutSameAsParentIfLargeScreen() {
    if (!ViewUtilities.isLargeScreen(resources)) {
        return
    }

    // Stops when there is no parent fragment or it has no view.
    val parentWindowSize = parentFragment?.view?.let { it.width to it.height } ?: return
    dialog?.window?.setLayout(parentWindowSize.first, parentWindowSize.second)
}
