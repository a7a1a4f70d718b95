/*
 * Drives the progress UI around sending a message and decides when the composer is finished,
 * depending on whether the message is PGP-processed and whether it comes from a share.
 * onPreExecute chooses between finishing at once, with an upload snack bar, and a blocking dialog.
 * onUploadFilesFinished, onPgpSuccess and onPgpFail move that dialog through PGP processing, and
 * the callback from generateWorkHandlerCallback closes it and finishes composition when the draft
 * request completes.
 */
package com.zalvono.dsmail.model.composer

import android.app.Activity
import com.google.android.material.snackbar.Snackbar
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.work.draft.LocalDraftProxyWork
import com.zalvono.dsmail.widget.CustomProgressDialog

class SendTaskProgressHandler(
        private val isForPgp: Boolean,
        private val isFromShare: Boolean,
        private var finishCallback: CompositionCallback?
) {
    private var progressDialog: CustomProgressDialog? = null
    private var uploadingStackBar: Snackbar? = null

    /**
     * Example: isForPgp=false and isFromShare=false give true, so the composer closes before any
     * upload or save.
     */
    val isFinishCompositionImmediate = !isForPgp && !isFromShare

    fun onPreExecute(activity: Activity?, isAllFilesUploaded: Boolean, isToSaveDraft: Boolean) {
        if (isFinishCompositionImmediate) {
            finishComposition()
            // The snack bar appears only while attachments are still uploading and no draft is
            // being saved.
            if (!isAllFilesUploaded && !isToSaveDraft) {
                uploadingStackBar = AppStateManager.getInstance().setAsUploadingAttachment()
            }
            return
        }

        // Example: a PGP send, not shared, with all files uploaded and no draft save, shows no
        // dialog.
        if (isFromShare || !isAllFilesUploaded || isToSaveDraft) {
            progressDialog = activity?.let {
                CustomProgressDialog.newInstance(it)
                        .setMessage(R.string.processing)
                        .setCancelable(false)
            }

            progressDialog?.show()
        }
    }

    fun onUploadFilesFinished() {
        AppStateManager.getInstance().dismissSnackBar(uploadingStackBar)

        if (isForPgp) {
            if (isFromShare) {
                // Hidden rather than dismissed so onPgpSuccess can show the same dialog again for
                // shared content.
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
        dismissProgress()
        // release drops the callback without calling it, so composition is not finished after a
        // PGP failure.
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
        progressDialog = null
        finishCallback = null
    }

    fun generateWorkHandlerCallback(): CacheManager.DraftWorkHandlerCallback {
        return object : CacheManager.DraftWorkHandlerCallback {
            /**
             * success and result are ignored; the dialog closes and composition finishes either
             * way.
             */
            override fun onCompleteRequest(success: Boolean, result: LocalDraftProxyWork.Result) {
                dismissProgress()
                finishComposition()
            }

            override fun isAlwaysShowMsgOnBackground(): Boolean {
                return isFromShare
            }
        }
    }
}
