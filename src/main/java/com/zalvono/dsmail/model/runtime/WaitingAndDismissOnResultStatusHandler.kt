package com.zalvono.dsmail.model.runtime

import androidx.fragment.app.DialogFragment

import com.zalvono.dsmail.R

/**
 * make waiting dialog that will dismiss dialog fragment when result arrive
 */
open class WaitingAndDismissOnResultStatusHandler<Result>(
    private val dialogFragment: DialogFragment
) : WaitingRequestStatusHandler<Result>(
    dialogFragment.activity,
    true,
    R.string.waiting,
    null,
    null
) {
  /**
   * The fragment is dismissed only on a result. On an exception it stays open behind the error
   * alert.
   */
  override fun onPostResult(result: Result) {
    super.onPostResult(result)

    if (dialogFragment.isAdded) {
      dialogFragment.dismissAllowingStateLoss()
    }
  }
}
