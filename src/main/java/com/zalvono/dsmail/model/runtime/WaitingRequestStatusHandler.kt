/*
 * Ties a non-cancelable progress dialog to the lifecycle of a work request: onPre shows it,
 * onPostException shows an alert with the interpreted error, and onPostFinally dismisses it and
 * drops the activity. The dialog is built once in init, so it exists only when an activity was
 * given and showProgress is true.
 */
package com.zalvono.dsmail.model.runtime

import android.app.Activity
import android.content.DialogInterface

import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.isValidForDialog
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.widget.CustomProgressDialog
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler

/**
 * make waiting dialog (that could not be canceled) bind to custom status handler, such as modifying a mail message property
 */
open class WaitingRequestStatusHandler<Result> @JvmOverloads constructor(
    private var activity: Activity?,
    showProgress: Boolean = true,
    progressMsgId: Int = R.string.waiting,
    private val onCancelListener: DialogInterface.OnClickListener? = null,
    private val onErrorListener: DialogInterface.OnClickListener? = null
) : SimpleWorkStatusHandler<Result>() {
  private var progressDialog: CustomProgressDialog? = null

  init {
    if (activity != null && showProgress) {
      progressDialog = CustomProgressDialog
          .newInstance(activity!!)
          .setMessage(progressMsgId)
          .setCancelable(false)
          .apply {
            // The cancel button appears only when a cancel listener was supplied.
            onCancelListener?.let { setNegativeButton(R.string.str_cancel, it) }
          }
    }
  }

  override fun onPre() {
    super.onPre()

    progressDialog?.show()
  }

  override fun onPostException(exception: Exception) {
    super.onPostException(exception)

    // No alert is shown when the activity is gone, is not valid for a dialog, or the interpreter
    // returns null.
    activity
        ?.takeIf { it.isValidForDialog() }
        ?.run { MailPlusExceptionInterpreter(this).interpreteException(exception) }
        ?.let {
          AlertUtil.provideBuilder(activity!!)
              .setMessage(it)
              .setTitle(R.string.error)
              .setPositiveButton(R.string.str_ok, onErrorListener)
              .show()
        }
  }

  override fun onPostFinally() {
    super.onPostFinally()

    progressDialog?.dismiss()
    // Cleared so the finished handler keeps no reference to the activity.
    activity = null
  }
}
