/*
 * Wires a waiting dialog to a DialogFragment: the listener is passed in as the parent's error
 * listener, so the fragment is dismissed when the user confirms the error alert.
 */
package com.zalvono.dsmail.model.runtime

import android.content.DialogInterface

import androidx.fragment.app.DialogFragment

import com.zalvono.dsmail.R

/**
 * make waiting dialog that will dismiss dialog fragment when encounter exception
 */
open class WaitingAndDismissOnExceptionStatusHandler<Result>(
    dialogFragment: DialogFragment,
    showProgress: Boolean = true
) : WaitingRequestStatusHandler<Result>(
    dialogFragment.activity,
    showProgress,
    R.string.waiting,
    null,
    DialogInterface.OnClickListener { _, _ ->
      if (dialogFragment.isAdded) {
        dialogFragment.dismissAllowingStateLoss()
      }
    }
)
