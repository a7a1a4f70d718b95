/*
 * Drives the progress dialog and the single finish notification for a draft task. onPreExecute
 * either finishes at once, when the task is neither PGP nor from a share, or shows a
 * non-cancelable dialog. The PGP hooks then hide, dismiss or re-show that dialog, and the callback
 * from generateWorkHandlerCallback dismisses it and finishes when the draft work completes.
 * Because finishComposition clears finishCallback after calling it, the finish callback fires at
 * most once, and onPgpFail drops it so it never fires.
 */
package com.zalvono.dsmail.model.composer

import android.app.Activity
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.work.draft.LocalDraftProxyWork
import com.zalvono.dsmail.widget.CustomProgressDialog

class DraftTaskProgressHandler(
    private val isForPgp: Boolean,
    private val isFromShare: Boolean,
    private var finishCallback: FinishCallback?,
) {

    private var progressDialog: CustomProgressDialog? = null

    fun onPreExecute(activity: Activity?) {
        if (!isForPgp && !isFromShare) {
            // No progress is needed, so finish right away
            finishComposition()
        } else {
            progressDialog = activity?.let { act ->
                CustomProgressDialog.newInstance(act).setMessage(R.string.processing).setCancelable(false)
            }
            progressDialog?.show()
        }
    }

    fun checkToHideProgressForPgp() {
        if (isForPgp) {
            // In the share flow the dialog is only hidden, so onPgpSuccess can show it again;
            // otherwise it is dismissed and cleared for good.
            if (isFromShare) {
                progressDialog?.hide()
            } else {
                dismissProgress()
            }
        }
    }

    fun onPgpSuccess() {
        if (isFromShare) {
            progressDialog?.show()
        } else {
            finishComposition()
        }
    }

    fun onPgpFail() {
        release()
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun finishComposition() {
        finishCallback?.finishComposition()
        finishCallback = null
    }

    private fun release() {
        progressDialog?.dismiss()
        progressDialog = null
        finishCallback = null
    }

    interface FinishCallback {
        fun finishComposition()
    }

    fun generateWorkHandlerCallback(): CacheManager.DraftWorkHandlerCallback {
        return object : CacheManager.DraftWorkHandlerCallback {
            override fun onCompleteRequest(isSuccess: Boolean, result: LocalDraftProxyWork.Result) {
                dismissProgress()
                finishComposition()
            }

            override fun isAlwaysShowMsgOnBackground(): Boolean {
                return isFromShare
            }
        }
    }
}
