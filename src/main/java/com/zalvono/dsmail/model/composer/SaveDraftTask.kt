/*
 * Saves the message being composed as a draft and reports the outcome through
 * singleOnCompleteRequest. The pre step either finishes composition at once or, for shared
 * content, shows a blocking progress dialog. The background step uploads attachments through the
 * provider, and the post step updates the message and hands it to the cache manager, whose
 * callback calls onFinish. onFinish closes the dialog, finishes composition if that has not
 * happened yet, drops the provider and emits the success flag with the saved draft's remote id and
 * attachments.
 */
package com.zalvono.dsmail.model.composer

import android.app.Activity
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.runtime.CustomAsyncTask
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.draft.DraftSaveWorkResult
import com.zalvono.dsmail.model.work.draft.LocalDraftProxyWork
import com.zalvono.dsmail.widget.CustomProgressDialog
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.lang.ref.WeakReference

class SaveDraftTask(
        private val composingMessage: ComposingMessage,
        internal val isFromShare: Boolean,
        internal val isForSend: Boolean,
        private var composeUpdateProvider: ComposeUpdateProvider?,
        activity: Activity? = null,
        private var compositionCallback: CompositionCallback? = null // for finishing composition
) : CustomAsyncTask(), IfDraftTask {

    companion object {
        fun generateForQuickCompose(composingMessage: ComposingMessage,
                                    composeUpdateProvider: ComposeUpdateProvider) = SaveDraftTask(
                composingMessage = composingMessage,
                isFromShare = false,
                isForSend = false,
                composeUpdateProvider = composeUpdateProvider)
    }

    private var progressDialog: CustomProgressDialog? = null

    /**
     * Held weakly so the task does not keep the activity alive; if the activity has been
     * collected, no progress dialog is shown.
     */
    private val activityRef: WeakReference<Activity?> = WeakReference(activity)

    /**
     * A SingleSubject emits a single value and replays it to later subscribers, so any onFinish
     * call after the first has no effect on observers.
     */
    private val subjectOnCompleteRequest: SingleSubject<Pair<Boolean, DraftSaveWorkResult>> = SingleSubject.create()
    val singleOnCompleteRequest: Single<Pair<Boolean, DraftSaveWorkResult>> = subjectOnCompleteRequest

    override fun onPreExecute() {
        // Send flows skip both the early finish and the dialog, so for them composition is
        // finished only in onFinish.
        if (isForSend) {
            return
        }

        if (!isFromShare) {
            finishComposition()
        } else {
            this.showProgressDialog()
        }
    }

    override fun doInBackground() {
        this.composeUpdateProvider?.uploadFiles(composingMessage)
    }

    override fun onPostExecute() {
        val workHandlerCallback = object : CacheManager.DraftWorkHandlerCallback {
            override fun onCompleteRequest(success: Boolean, result: LocalDraftProxyWork.Result) {
                // Copies only the remote draft id and attachment list out of the work result.
                val workResult = DraftSaveWorkResult(result.remoteDraftMessageId, result.attachmentList)
                this@SaveDraftTask.onFinish(success, workResult)
            }

            override fun isAlwaysShowMsgOnBackground(): Boolean {
                return this@SaveDraftTask.isFromShare
            }
        }

        this.composeUpdateProvider?.apply {
            insertLinkAttachmentDiv()
            updateComposingMessage(composingMessage) { updatedComposingMessage ->
                StatusManager.getCacheManagerInstance().requestToSaveDraft(updatedComposingMessage, workHandlerCallback, isForSend)
            }
        } ?: run {
            // Without a provider nothing can be uploaded or saved, so failure is reported at once
            // with an empty default result.
            this.onFinish(false)
        }
    }

    internal fun onFinish(success: Boolean, result: DraftSaveWorkResult = DraftSaveWorkResult()) {
        dismissProgressDialog()
        finishComposition()
        // Cleared so the finished task no longer holds the provider.
        this.composeUpdateProvider = null

        this.subjectOnCompleteRequest.onSuccess(success to result)
    }

    private fun showProgressDialog() {
        progressDialog = activityRef.get()?.let {
            CustomProgressDialog.newInstance(it)
                    .setMessage(R.string.processing)
                    .setCancelable(false)
        }
        progressDialog?.show()
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }


    private fun finishComposition() {
        compositionCallback?.finishComposition()
        // Nulled so the callback runs at most once, even though both onPreExecute and onFinish
        // call this method.
        compositionCallback = null
    }
}
