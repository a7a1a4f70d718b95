/*
 * Sends a composed message through a chain of asynchronous steps. execute decides whether the
 * draft must first be saved to the server for delay send, then files are uploaded on the
 * background dispatcher, link attachments are adjusted, the message is refreshed, optionally
 * signed or encrypted through PGP dialogs, and finally handed to the cache manager, optionally
 * after a cancellable five-second wait. Each stage reports to progressHandler, and remoteDraftId,
 * remoteAttachmentInfo and hasLinkAttachment are written by earlier steps and read by later ones.
 * releaseReference drops the provider, callback and PGP manager, after which later null-safe calls
 * do nothing.
 */
package com.zalvono.dsmail.model.composer

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.widget.EditText
import com.google.android.material.snackbar.Snackbar
import com.zalvono.dsmail.LaunchUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.fragments.ComposerFragment
import com.zalvono.dsmail.log.SynoLog
import com.zalvono.dsmail.model.attachment.data.AttachmentInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.pgp.PgpManager
import com.zalvono.dsmail.model.pgp.data.PgpSignEncryptRequest
import com.zalvono.dsmail.model.pgp.data.PgpSignEncryptResponse
import com.zalvono.dsmail.model.pgp.data.PgpSignEncryptResponse.Result
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.request.ApiDraft
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineDispatcher
import org.apache.http.concurrent.FutureCallback
import org.bouncycastle.openpgp.PGPSecretKey
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class SendDraftTask(
    @JvmField internal val composingMessage: ComposingMessage,
    private val status: ComposerFragment.Status,
    private val isFromShare: Boolean,
    private val isDraftWithoutChange: Boolean,
    private val scheduleSecond: Int = ApiDraft.NO_SCHEDULE_TIME,
    internal var composeUpdateProvider: ComposeUpdateProvider?,
    private var pgpManager: PgpManager? = null,
    activity: Activity? = null,
    internal var compositionCallback: CompositionCallback? = null) :
    IfDraftTask {

    /**
     * Held weakly so the task does not keep the activity alive; each dialog is skipped when the
     * activity is gone.
     */
    private val activityRef: WeakReference<Activity?> = WeakReference(activity)
    /**
     * The PGP branch is taken when either encryption or signing is on.
     */
    private val isForPgp: Boolean = status.isEnableEncryption || status.isEnableSignature
    private val isSupportDelaySend = StatusManager.getAccountManagerInstance().isSupportDelaySend
    /**
     * Delay send applies only when the account supports it, the message is not from a share, and
     * no schedule time is set; for example, scheduleSecond of 60 gives false.
     */
    private val requireDelay = isSupportDelaySend && !isFromShare && scheduleSecond == ApiDraft.NO_SCHEDULE_TIME
    private var disposableSaveDraft: Disposable? = null

    /**
     * Starts at -1, but init replaces it straight away; on the delay path the saved draft's id
     * replaces it again.
     */
    internal var remoteDraftId = -1L
        @JvmSynthetic get
        @JvmSynthetic set
    internal val progressHandler: SendTaskProgressHandler = SendTaskProgressHandler(isForPgp, isFromShare, compositionCallback)
    internal var hasLinkAttachment = false
        @JvmSynthetic get
        @JvmSynthetic set
    internal var remoteAttachmentInfo: AttachmentInfo? = null
        @JvmSynthetic get
        @JvmSynthetic set

    init {
        // Falls back to 0 when there is no original message.
        remoteDraftId = composingMessage.originalMessage?.id ?: 0L
    }

    companion object {
        private val LOG_TAG = SendDraftTask::class.java.simpleName
        private const val DELAY_SECONDS = 5L
        /**
         * 5 seconds, which is 5000 ms; the same seconds value is shown in the snackbar.
         */
        private val DELAY_MILLIS = TimeUnit.SECONDS.toMillis(DELAY_SECONDS)

        /**
         * Uses a default Status, marks the draft as changed and not from a share, and passes no
         * PGP manager, activity or callback, so no PGP dialogs can appear.
         */
        fun generateForQuickCompose(composingMessage: ComposingMessage, scheduleSecond: Int, composeUpdateProvider: ComposeUpdateProvider) =
            SendDraftTask(composingMessage, ComposerFragment.Status(), false, false, scheduleSecond, composeUpdateProvider)
    }

    override fun execute(backgroundDispatcher: CoroutineDispatcher) {
        val needUploadFiles = !composingMessage.isAllFilesUploaded
        // The draft is saved first unless it is unchanged and all files are already uploaded. For
        // example, with requireDelay true, an unchanged draft and every file uploaded, the result
        // is false and the send path runs directly.
        val requireDelayInFact = requireDelay && (!isDraftWithoutChange || needUploadFiles)
        progressHandler.onPreExecute(activityRef.get(), !needUploadFiles, requireDelayInFact)
        if (requireDelayInFact) {
            saveDraftBeforeDelaySend(backgroundDispatcher) {
                // After the save, both upload and link-div insertion are skipped; the saved
                // draft's id and attachment list are used instead.
                uploadFileAndSend(backgroundDispatcher, false, false)
            }
        } else {
            uploadFileAndSend(backgroundDispatcher, needUploadFiles, true)
        }
    }

    private fun saveDraftBeforeDelaySend(backgroundDispatcher: CoroutineDispatcher, onSuccess: () -> Unit) {
        // The saving snackbar is only shown when composition finishes immediately, and it is
        // dismissed once the save completes.
        val snackbar = if (progressHandler.isFinishCompositionImmediate) AppStateManager.getInstance().setAsSavingDraft(false) else null
        val saveDraftTask = SaveDraftTask(composingMessage, isFromShare, true, composeUpdateProvider)
        // The subscription is set up before the save task is executed.
        disposableSaveDraft = saveDraftTask.singleOnCompleteRequest.subscribe { (saveSuccess, response) ->
            AppStateManager.getInstance().dismissSnackBar(snackbar)
            // A failed save ends composition and releases references, so nothing is sent.
            if (!saveSuccess) {
                compositionCallback?.finishComposition()
                releaseReference()
                return@subscribe
            }
            // The server's draft id is used for delay-send tracking, the cancel intent and the
            // send request.
            remoteDraftId = response.resultDraftId
            remoteAttachmentInfo = AttachmentInfo.newInstanceForSaveDraftResult(response.attachmentList)
            onSuccess()
        }
        saveDraftTask.execute(backgroundDispatcher)
    }

    /**
     * Runs on the main scope; only the upload switches to the background dispatcher, so the
     * provider calls after it run on the main thread.
     */
    private fun uploadFileAndSend(backgroundDispatcher: CoroutineDispatcher, needUploadFiles: Boolean, needSetLinkAttachment: Boolean) = MainScope().launch {
        withContext(backgroundDispatcher) {
            if (needUploadFiles) {
                composeUpdateProvider?.uploadFiles(composingMessage)
            }
        }
        if (needSetLinkAttachment) {
            composeUpdateProvider?.insertLinkAttachmentDiv()
        }
        // The callback reports whether link attachments remain, and that value later decides the
        // third send argument.
        composeUpdateProvider?.adjustLinkAttachmentBeforeSend {
            hasLinkAttachment = it
            progressHandler.onUploadFilesFinished()
            onFileUploaded()
        }
    }

    /**
     * Refreshes the message from the provider, applies attachment info from the saved draft if
     * there is any, then takes the PGP branch or sends directly.
     */
    @JvmSynthetic
    internal fun onFileUploaded() {
        composeUpdateProvider?.updateComposingMessage(composingMessage) {
            remoteAttachmentInfo?.run(it::setAttachmentInfo)
            if (isForPgp) {
                tryPgpSignEncrypt(it)
            } else {
                requestToSendDraft(it)
            }
        }
    }

    private fun requestToSendDraft(composingMessage: ComposingMessage) {
        // The holder lets the cancel lambda inside the coroutine reach its own Job, which only
        // exists once launch returns.
        val jobHolder = AtomicReference<Job>()
        jobHolder.set(MainScope().launch {
            // With delay send, wait so the user can still cancel from the snackbar
            val snackbar = if (requireDelay) {
                DelaySendUtil.setAsDelaySend(
                    DelaySendUtil.DelaySendInfo(
                        remoteDraftId,
                        isForPgp,
                        composingMessage.subject,
                        composingMessage.copyToMailboxIdList)
                )
                // Cancelling the job makes the pending delay throw, so the send request and
                // releaseReference below never run.
                showDelaySnackBar {
                    jobHolder.get()?.cancel()
                }.also {
                    delay(DELAY_MILLIS)
                    // After the wait, the draft leaves the delay-send list before it is sent.
                    DelaySendUtil.removeFromDelaySend(listOf(remoteDraftId))
                }
            } else { null }
            // The draft id is passed only with delay send; the third argument is true only for
            // delay send without PGP and without link attachments.
            StatusManager.getCacheManagerInstance().requestToSendDraft(
                composingMessage,
                if (requireDelay) remoteDraftId else null,
                requireDelay && !isForPgp && !hasLinkAttachment,
                scheduleSecond,
                progressHandler.generateWorkHandlerCallback(),
                snackbar)
            // References are released once the send request has been handed off.
            releaseReference()
        })
    }

    /**
     * The cancel action removes the draft from the delay list and opens the cancel intent with the
     * first copy-to mailbox, or Drafts if there is none, before cancelling the send job.
     */
    private fun showDelaySnackBar(invokeCancel: () -> Unit): Snackbar? {
        return AppStateManager.getInstance().setAsDelaySend(DELAY_SECONDS) { view ->
            val context = view.context
            DelaySendUtil.removeFromDelaySend(listOf(remoteDraftId))
            val mailboxId = composingMessage.copyToMailboxIdList.firstOrNull() ?: MailboxInfo.DRAFTS_ID
            context.startActivity(LaunchUtils.getCancelDelaySendIntent(context, remoteDraftId, mailboxId, status.isEnableEncryption, status.isEnableSignature))
            invokeCancel()
        }
    }

    private fun tryPgpSignEncrypt(composingMessage: ComposingMessage) {
        val pgpSignEncryptRequest = convertToPgpContent(composingMessage)
        // The call is skipped when pgpManager is null.
        pgpManager?.signAndEncryptMessage(pgpSignEncryptRequest, object : PgpManager.SingEncryptCallback {
            // OK completes the callback with null; Cancel and a missing activity leave it
            // uncompleted.
            override fun onConfirmMissingKey(recipientsMissingKeys: Collection<String>, futureCallback: FutureCallback<*>?) {
                val activity = activityRef.get() ?: return
                val msg = activity.getString(R.string.error_no_key_for_encryption, recipientsMissingKeys)
                AlertDialog.Builder(activity).setTitle(R.string.error).setMessage(msg)
                    .setPositiveButton(R.string.str_ok) { dialog, which ->
                        futureCallback?.completed(null)
                    }
                    .setNegativeButton(R.string.str_cancel, null).show()
            }

            override fun onSelectSignKey(signKeys: Collection<PGPSecretKey>, futureCallback: FutureCallback<PGPSecretKey>?) {
                // The list keeps a fixed order so a dialog index maps back to its key; each label
                // is the key's first user ID, or its decimal key ID.
                val sortedKeys = ArrayList(signKeys)
                val mails = sortedKeys.map {
                    val iterator = it.userIDs
                    val userID = if (iterator.hasNext()) (iterator.next() as? String) else null
                    userID ?: it.keyID.toString()
                }.toTypedArray()
                val activity = activityRef.get() ?: return
                AlertDialog.Builder(activity).setTitle(R.string.pgp_select_sign_key)
                    .setItems(mails) { dialog, which ->
                        if (which in mails.indices) {
                            futureCallback?.completed(sortedKeys[which])
                        }
                    }.show()
            }

            // The passphrase is read from the dialog's text field and passed on as a CharArray.
            override fun onRequestPassPhrase(userInfo: String, pgpSecretKey: PGPSecretKey, futureCallback: FutureCallback<CharArray>) {
                val activity = activityRef.get() ?: return
                val message = activity.getString(R.string.enter_passphrase_desc) + "\n" + userInfo
                AlertDialog.Builder(activity).setTitle(R.string.enter_passphrase)
                    .setMessage(message)
                    .setView(R.layout.dialog_enter_password)
                    .setPositiveButton(R.string.str_ok) { dialog, which ->
                        val concreteDialog = dialog as? Dialog ?: return@setPositiveButton
                        val editText = concreteDialog.findViewById<EditText>(R.id.syet_password)
                        futureCallback.completed(editText.text.toString().toCharArray())
                    }.show()
            }

            override fun onFinish(response: PgpSignEncryptResponse) {
                handlePgpSingEncryptResponse(composingMessage, response)
            }
        })
    }

    /**
     * Builds the PGP request from the plain body. The signer is the sender, and the encryption set
     * holds the sender plus every to, cc and bcc address, with duplicates merged by the HashSet.
     */
    private fun convertToPgpContent(composingMessage: ComposingMessage): PgpSignEncryptRequest {
        val plainText = composingMessage.bodyForApi.plain
        val from = composingMessage.from
        val signerEmail = from.address
        val signPref = HashSet<String>().apply { add(from.address) }
        val encryptEmails = HashSet<String>().apply {
            add(from.address)
            addAll(composingMessage.to.map { it.address })
            addAll(composingMessage.cc.map { it.address })
            addAll(composingMessage.bcc.map { it.address })
        }
        return PgpSignEncryptRequest(plainText).also {
            if (status.isEnableSignature) {
                it.enableSign(signerEmail)
            }
            if (status.isEnableEncryption) {
                it.enableEncryption(encryptEmails)
            }
        }
    }

    private fun handlePgpSingEncryptResponse(composingMessage: ComposingMessage, response: PgpSignEncryptResponse) {
        SynoLog.i(LOG_TAG, "signEncrypt result: " + response.result)
        // The enum result is compared by identity.
        if (response.result === Result.SUCCESS) {
            // The body switches to the PGP output before the message is sent.
            composingMessage.bodyForApi.apply {
                pgpText = response.resultMessage
                changeToUsePgp()
            }
            progressHandler.onPgpSuccess()
            requestToSendDraft(composingMessage)
        } else {
            val activity = activityRef.get() ?: return
            // Known failure results map to specific messages, and all others use a generic retry
            // message.
            val errorMsg = activity.getString(when(response.result) {
                Result.ERROR_SIGNING_NO_KEYS -> R.string.error_pgp_no_key
                Result.ERROR_ENCRYPTION_NO_KEYS -> R.string.error_empty_public_key
                Result.ERROR_NONSUPPORT -> R.string.error_pgp_not_support
                Result.ERROR_INVALID_PASSPHRASE -> R.string.error_pgp_invalid_passphrase
                else -> R.string.error_try_again_later
            })
            AlertDialog.Builder(activity).setTitle(R.string.error).setMessage(errorMsg)
                .setPositiveButton(R.string.str_ok, null).show()
            // A PGP failure ends the task without sending, although the progress update still runs
            // when the activity is gone and the early return skips it.
            progressHandler.onPgpFail()
            releaseReference()
        }
    }

    @JvmSynthetic
    internal fun releaseReference() {
        disposableSaveDraft?.dispose()
        pgpManager = null
        composeUpdateProvider = null
        compositionCallback = null
    }
}
