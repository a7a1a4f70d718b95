/*
 * Drives the display of one message: it binds the message data to a SingleMessageView, renders the
 * body through a WebViewController, and handles PGP decryption and signature checks, mailbox
 * subscription, inline and remote images, read and star state, and dark mode. setSingleMessageView
 * must run first because it sets the lateinit view and web view controller that every other method
 * uses, and bindData or bindMessage must run before the read, star and truncation calls.
 * subjectApplyFinish records whether the web view has finished applying the current content: it is
 * set to false on each apply, to true when the listener reports the apply finished, and completed
 * on release. PGP results come back through DecryptVerifyCallback, which stores the decrypted text
 * on the message and in the cache and then applies the message again.
 */
package com.zalvono.dsmail.widget.messageview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.attachment.AttachmentManager
import com.zalvono.dsmail.model.attachment.data.IfInlineImage
import com.zalvono.dsmail.model.data.ConfigurablePgpActionStatus
import com.zalvono.dsmail.model.data.PgpActionStatus
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo.BodyType
import com.zalvono.dsmail.model.data.message.IfMessage
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.editor.WebViewController
import com.zalvono.dsmail.model.pgp.MyPGPKtUtil
import com.zalvono.dsmail.model.pgp.PgpManager
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyRequest
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyResponse
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.runtime.DataSetManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.util.request.MailboxRequestHelper
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.apache.http.concurrent.FutureCallback
import org.bouncycastle.openpgp.PGPSecretKey

class SingleMessageController
@Inject
constructor(
    private val context: Context,
    private val cacheManager: CacheManager,
    private val dataSetManager: DataSetManager,
    private val pgpManager: PgpManager,
    lifecycleOwner: LifecycleOwner
) {

    companion object {
        /**
         * One executor is shared by every controller, and loadTruncatedMessage uses it to query
         * the database off the main thread; because the LinkedBlockingQueue is unbounded, tasks
         * wait in the queue once the three core threads are busy.
         */
        val sExecutorForLoadingMessage = ThreadPoolExecutor(
            3, // min thread
            5, // max thread
            0,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue()
        )
    }

    // Posts database results from the executor back to the main thread, where view methods are
    // called.
    private val handler = Handler(Looper.getMainLooper())

    // Set by setSingleMessageView; reading it earlier throws UninitializedPropertyAccessException,
    // as with the other lateinit fields.
    private lateinit var singleMessageView: SingleMessageView

    internal lateinit var webViewController: WebViewController

    // Taken from the latest subscribe info that is not auto-subscribe; a subscribe click before
    // that info arrives reads this field uninitialized.
    private lateinit var subscribeMailboxPath: String

    // boundMessage is set only by updateMessageAndView, while boundMessageStatusInfo is set by
    // bindData from any MessageBase, so the status info can exist before a full message is bound.
    private lateinit var boundMessage: Message
    private lateinit var boundMessageStatusInfo: IfMessage

    // One mutable status object is changed both when a request is prepared and when results
    // arrive, and it is pushed to the view after each change.
    internal val pgpActionStatus = ConfigurablePgpActionStatus()

    // A BehaviorSubject replays its latest value, so a late subscriber learns at once whether the
    // current content is already applied.
    private val subjectApplyFinish = BehaviorSubject.createDefault(false)

    private var disposableSubscribeInfo: Disposable? = null
    private var disposableClickSubscribe: Disposable? = null
    private var disposableDecryption: Disposable? = null
    private var disposableLoadRemoteImages: Disposable? = null
    private var disposableOnClickImage: Disposable? = null

    // On success it refreshes the mailbox and marks the view subscribed; on failure it reports a
    // network error or a generic subscribe failure, then shows the view as not subscribed.
    private val subscribeMailboxHandler = object : SimpleWorkStatusHandler<Unit>() {

        override fun onPostResult(result: Unit?) {
            super.onPostResult(result)
            MailboxRequestHelper.requestToFetchMailbox()
            singleMessageView.setSubscribed(true)
        }

        override fun onPostException(exception: Exception) {
            super.onPostException(exception)

            val appStateManager = AppStateManager.getInstance()
            if (exception is WebApiErrorException && exception.isNetworkError) {
                appStateManager.setAsNoNetwork()
            } else {
                appStateManager.setAsFailed(R.string.error_subscribe_failed)
            }
            singleMessageView.setSubscribed(false)
        }
    }

    // Holds the body type last sent to the web view; updateMessageAndView compares it with the
    // current type to decide whether to render again.
    var bodyType = BodyType.None
        private set

    val isStar: Boolean
        get() = boundMessageStatusInfo.isStarred

    val message: Message
        get() = this.boundMessage

    val observableLoadFullContent: Observable<Boolean>
        get() = singleMessageView.observableLoadFullContent

    // Emits the bound message each time an apply finishes; the false values set at the start of
    // each apply are filtered out.
    val observableAppliedMessage: Observable<Message>
        get() = subjectApplyFinish
            .filter { it }
            .map { boundMessage }

    val downloadedInlineImageMap: Map<String, String>
        get() = singleMessageView.getDownloadedInlineImageMap()

    // Async callbacks check this so they skip view work once the owner has been garbage-collected
    // or has reached DESTROYED.
    private val isDetached: Boolean
        get() {
            val owner = lifecycleOwner.get()
            return owner == null || owner.lifecycle.currentState === Lifecycle.State.DESTROYED
        }

    private var disposableRead: Disposable? = null
    private var disposableStar: Disposable? = null

    // Held weakly, so a garbage-collected owner reads as null in isDetached.
    private val lifecycleOwner: WeakReference<LifecycleOwner> = WeakReference(lifecycleOwner)

    // requestByUser decides the passphrase path: a user request shows a dialog, while an automatic
    // request only marks decryption as ready to start.
    private inner class DecryptVerifyCallback(private val requestByUser: Boolean) :
        PgpManager.DecryptVerifyCallback {
        // The message this request was made for; a result that arrives after another message is
        // bound is dropped.
        private val targetMessageId = messageId

        override fun onRequestPassPhrase(
            userInfo: String,
            pgpSecretKey: PGPSecretKey,
            futureCallback: FutureCallback<CharArray>
        ) {
            // The dialog callback sets the status to in-process and then completes the future, so
            // PgpManager can continue with the passphrase.
            if (requestByUser) {
                singleMessageView.updatePgpActionStatus(pgpActionStatus)

                MyPGPKtUtil.showEnterPassPhaseDialog(
                    context, userInfo,
                    { passphrase: CharArray ->
                        pgpActionStatus.setDecryptionProcess()
                        futureCallback.completed(passphrase)
                    }
                )
            } else {
                // The automatic path shows no prompt; the Init status lets the view offer
                // decryption, which the user then starts through observableDecryption.
                pgpActionStatus.setDecryptionInit()
                singleMessageView.updatePgpActionStatus(pgpActionStatus)
            }
        }

        // Both statuses are set first; only a successful decryption stores the text in the message
        // and the cache and applies the message again with PGP text. The status is pushed to the
        // view last, in every case.
        override fun onFinish(result: PgpDecryptVerifyResponse) {
            if (targetMessageId != messageId) return
            handleDecryptPgpStatusCompleted(context, result)
            handleVerifyPgpStatusCompleted(context, result)

            val withEncryption = result.isWithEncryption()
            // For a message that is only signed, isWithEncryption is false, so the content is not
            // applied again and only the signature status changes.
            if (withEncryption && result.isDecryptionSuccess()) {
                boundMessage.body.pgpText = result.decryptedText
                dataSetManager.putCachedDecryptedContent(
                    boundMessage.id, result.decryptedText!!
                )
                applyMessageToWebView(true)
            }
            singleMessageView.updatePgpActionStatus(pgpActionStatus)
        }

        // Yields exactly one of three states: none when the response has no encryption, success,
        // or an error with the response's localized message.
        private fun handleDecryptPgpStatusCompleted(context: Context, response: PgpDecryptVerifyResponse) {
            if (!response.isWithEncryption()) {
                pgpActionStatus.setDecryptionNone()
            } else if (response.isDecryptionSuccess()) {
                pgpActionStatus.setDecryptionSuccess()
            } else {
                val errorMessage = response.getDecryptionErrorMessage(context)
                pgpActionStatus.setDecryptionError(errorMessage)
            }
        }

        private fun handleVerifyPgpStatusCompleted(context: Context, response: PgpDecryptVerifyResponse) {
            if (!response.isWithSignature()) {
                pgpActionStatus.setSignatureNone()
                return
            }

            if (response.isVerifyingSuccess()) {
                // The first user ID of the verifying key labels a successful signature; a key with
                // no user IDs is reported as an unknown-signature error instead.
                val userId = response.userIdsForVerifyingKey.firstOrNull()
                if (userId != null) {
                    pgpActionStatus.setSignatureSuccess(userId)
                } else {
                    val errorMessage = context.getString(R.string.error_pgp_unknown_signature)
                    pgpActionStatus.setSignatureError(errorMessage)
                }
            } else {
                val errorMessage = response.getSignatureErrorMessage(context)
                pgpActionStatus.setSignatureError(errorMessage)
            }
        }
    }

    // Passed with every setMessage call, so apply-finish and inline-image events always refer to
    // the message applied most recently.
    private val webViewControllerEventListener = object : WebViewController.EventListener {
        private val imageDownloadListener = object : AttachmentManager.OnInlineImageDownloadedListener {
            // When an inline image finishes downloading, the web view switches that content ID to
            // the local file path.
            override fun onInlineImageDownloaded(cid: String, path: String) {
                webViewController.setInlineImageForLocalUrl(cid, path)
            }
        }

        override fun onApplyMessageFinished() {
            subjectApplyFinish.onNext(true)
        }

        // Runs after the web view lists the body's images: the view gets the list, images already
        // downloaded are switched to local paths, and remote images load automatically only if the
        // preference allows it.
        override fun onListInlineImages(inlineImageList: List<IfInlineImage>) {
            if (isDetached) {
                return
            }
            singleMessageView.setInlineImageList(inlineImageList, imageDownloadListener)
            val downloadedInlineImageMap = singleMessageView.getDownloadedInlineImageMap()
            webViewController.changeAllDownloadedInlineImageToLocalUrl(downloadedInlineImageMap)

            val hasRemoteImage = inlineImageList.any { !it.isInternal }
            val autoLoadRemoteImages = PreferenceUtilities.getAutoLoadRemoteImages()

            // For example, if all images are internal, hasRemoteImage is false, so the view is
            // told remote images are already loaded and has nothing left to offer.
            singleMessageView.setIsRemoteImagesLoaded(!hasRemoteImage)

            if (hasRemoteImage && autoLoadRemoteImages) {
                loadRemoteImages()
            }
        }
    }

    // Both shorter overloads pass null for the listeners they do not take.
    fun setSingleMessageView(
        messageView: SingleMessageView,
        dataSourceInfo: DataSourceInfo
    ) {
        setSingleMessageView(
            messageView,
            dataSourceInfo,
            null,
            null
        )
    }

    fun setSingleMessageView(
        messageView: SingleMessageView,
        dataSourceInfo: DataSourceInfo,
        singleMessageViewEventListener: SingleMessageView.EventListener?
    ) {
        setSingleMessageView(
            messageView,
            dataSourceInfo,
            singleMessageViewEventListener,
            null
        )
    }

    // Every subscription made here stays active until release disposes it; the web view controller
    // is created last, from the view's content WebView.
    fun setSingleMessageView(
        messageView: SingleMessageView,
        dataSourceInfo: DataSourceInfo,
        singleMessageViewEventListener: SingleMessageView.EventListener?,
        messageWebViewEventListener: MessageWebView.EventListener?
    ) {
        this.singleMessageView = messageView
        singleMessageView.setupDataSourceInfo(dataSourceInfo)
        singleMessageView.setupEventListener(
            singleMessageViewEventListener,
            messageWebViewEventListener
        )

        disposableClickSubscribe = singleMessageView.observableClickSubscribe
            .subscribe {
                // Passes subscribeMailboxPath, taken from the most recent subscribe info, with
                // subscribeMailboxHandler receiving the result.
                MailboxRequestHelper.requestToSubscribeMailbox(
                    subscribeMailboxPath,
                    true,
                    subscribeMailboxHandler
                )
            }

        disposableDecryption = singleMessageView.observableDecryption
            .subscribe { tryDecryptVerifyByUser() }

        disposableLoadRemoteImages = singleMessageView.observableLoadRemoteImages
            .subscribe { loadRemoteImages() }

        initWebViewController(singleMessageView.contentView)
    }

    // Creates a viewer controller for the WebView; subscribe info flagged as auto-subscribe is
    // ignored, so no button is shown for it.
    private fun initWebViewController(contentView: WebView) {
        webViewController = WebViewController.generateInstanceForViewer(context, contentView)
        disposableSubscribeInfo = webViewController.observableSubscribeInfo
            .filter { !it.isAutoScribe }
            .subscribe { subscribeMessageInfo ->
                subscribeMailboxPath = subscribeMessageInfo.mailboxPath
                singleMessageView.showBtnSubscribe(subscribeMessageInfo.state)
            }
        disposableOnClickImage = webViewController.observableOnClickImage
            .subscribe { src -> singleMessageView.onOpenInlineImage(src) }
    }

    // Prefers algorithmic darkening and flips it; on older WebViews it falls back to force-dark,
    // and if neither feature is supported nothing changes.
    fun toggleDarkTheme() {
        val webView = webViewController.webView
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            val isAlgorithmicDarkeningAllowed = WebSettingsCompat.isAlgorithmicDarkeningAllowed(webView.settings)
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.settings, !isAlgorithmicDarkeningAllowed)
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            var forceDark = WebSettingsCompat.getForceDark(webView.settings)
            // Swap between off and on; the auto mode is left unchanged
            forceDark = if (forceDark == WebSettingsCompat.FORCE_DARK_OFF) {
                WebSettingsCompat.FORCE_DARK_ON
            } else if (forceDark == WebSettingsCompat.FORCE_DARK_ON) {
                WebSettingsCompat.FORCE_DARK_OFF
            } else {
                forceDark
            }
            WebSettingsCompat.setForceDark(webView.settings, forceDark)
        }
    }

    fun setObservablePreviewLines(observablePreviewLines: Observable<Int>) {
        singleMessageView.setObservablePreviewLines(observablePreviewLines)
    }

    fun setObservableRead(observableRead: Observable<Boolean>) {
        // The previous subscription is disposed first so only the newest observable drives the
        // read state; each value updates both the status info and the view.
        disposableRead?.dispose()
        disposableRead = observableRead
            .subscribe {
                boundMessageStatusInfo.setRead(it)
                singleMessageView.setIsRead(it)
            }
    }

    fun setObservableStar(observableStar: Observable<Boolean>) {
        // Unlike read, a star value only updates the status info and does not touch the view.
        disposableStar?.dispose()
        disposableStar = observableStar
            .subscribe { boundMessageStatusInfo.setStarred(it) }
    }

    fun setOpenObservable(observableOpen: Observable<Boolean>, isWithDataInDb: Boolean) {
        // The view combines the open signal with subjectApplyFinish, so loading is tied to the web
        // view finishing its apply.
        singleMessageView.setOpenAndLoadObservable(observableOpen, subjectApplyFinish, isWithDataInDb)
    }

    fun setAsOpenAndLoad() {
        // Both observables emit true at once, so the view opens and loads straight away, with data
        // treated as already in the database.
        val observableOpen = Observable.just(true)
        val observableLoad = Observable.just(true)
        singleMessageView.setOpenAndLoadObservable(observableOpen, observableLoad, true)
    }

    // True once decryption has succeeded, so an apply caused by a body type change keeps showing
    // the decrypted text.
    val isTryToUseDecryption: Boolean
        get() = pgpActionStatus.decryptionStatus == PgpActionStatus.StatusType.Success

    fun bindData(messageBase: MessageBase) {
        // The as-cast throws ClassCastException if the MessageBase does not implement IfMessage.
        boundMessageStatusInfo = messageBase as IfMessage
        singleMessageView.bindData(messageBase)
    }

    fun bindMessage(message: Message) {
        bindData(message)
        updateMessageAndView(message)
    }

    fun bindTruncatedMessage(message: Message?) {
        if (message != null) {
            // The read flag is copied from the current status so the loaded message does not
            // overwrite the read state shown on screen.
            message.setRead(boundMessageStatusInfo.isRead)
            bindMessage(message)
        } else {
            // With no message given, the message is loaded from the database and this method runs
            // again with the result; if the query returns null, nothing happens.
            loadTruncatedMessage()
        }
    }

    private fun loadTruncatedMessage() {
        val id = boundMessageStatusInfo.id
        sExecutorForLoadingMessage.submit {
            val cachedMessage = dataSetManager.queryMessage(id, true)
            cachedMessage?.let {
                // Skipped if the owner is gone or release has already completed
                // subjectApplyFinish.
                handler.post { if (!isDetached && !subjectApplyFinish.hasComplete()) bindTruncatedMessage(it) }
            }
        }
    }

    private fun updateMessageAndView(message: Message) {
        // messageId is read before boundMessage is replaced, so the check below compares the old
        // message with the new one; on the first bind the old ID is 0.
        val previousMessageId = messageId
        boundMessage = message
        val currentBodyType = messageBodyType

        // For example, binding the same message again after switching from truncated to full
        // changes bodyType, so the body is rendered again and decryption is retried; the same ID
        // and type only refresh the view.
        if (previousMessageId != message.id || bodyType !== currentBodyType) {
            bodyType = currentBodyType
            applyMessageToWebView(isTryToUseDecryption)
            tryDecryptVerifyAuto()
        }
        val isTruncated = isTruncated

        singleMessageView.showFullContentButton(isTruncated)
        singleMessageView.updatePgpActionStatus(pgpActionStatus)
        singleMessageView.updateMessage(message)

        cacheManager.touchMessageFolder(message.id)
    }

    // 0 when no message is bound yet, so a first bind with a nonzero ID always counts as a change.
    private val messageId: Long
        get() = if (::boundMessage.isInitialized) {
            boundMessage.id
        } else {
            0
        }

    // Truncated only when the view is not set to show full content and the truncated body has
    // loaded content.
    private val isTruncated: Boolean
        get() {
            val contentLoaded = boundMessage.truncatedBody.isContentLoaded
            return !singleMessageView.displayAsSingleMessageFullContent && contentLoaded
        }

    private val messageBodyType: BodyType
        get() = if (isTruncated) BodyType.Truncated else BodyType.Full

    private fun applyMessageToWebView(toUsePgpText: Boolean) {
        val displayMessageInfo = DisplayMessageInfo.generateInstanceForView(
            boundMessage, bodyType, toUsePgpText
        )

        // Sets false before setMessage so observers of the apply state wait for the new content.
        subjectApplyFinish.onNext(false)
        webViewController.setMessage(displayMessageInfo, webViewControllerEventListener)
    }

    private fun loadRemoteImages() {
        webViewController.loadRemoteImages()
        // Marks the view as loaded so it no longer offers the remote image action.
        singleMessageView.setIsRemoteImagesLoaded(true)
    }

    fun tryDecryptVerifyAuto() {
        tryDecryptVerify(DecryptVerifyCallback(false))
    }

    fun tryDecryptVerifyByUser() {
        tryDecryptVerify(DecryptVerifyCallback(true))
    }

    // The text sent for decryption comes from whichever body is being shown; the status is
    // prepared first, and a request is sent only for non-empty text.
    private fun tryDecryptVerify(decryptVerifyCallback: DecryptVerifyCallback) {
        val body = if (isTruncated) boundMessage.truncatedBody else boundMessage.body
        val plain = body.plain
        updatePgpStatusForDecryptRequest(plain)

        if (!plain.isNullOrEmpty()) {
            val decryptVerifyRequest = PgpDecryptVerifyRequest(plain)
            pgpManager.decryptVerifyMessage(decryptVerifyRequest, decryptVerifyCallback)
            singleMessageView.updatePgpActionStatus(pgpActionStatus)
        }
    }

    private fun updatePgpStatusForDecryptRequest(plainText: String?) {
        if (plainText.isNullOrEmpty()) {
            clearAllPgpStatus()
            return
        }

        // A result of 1 sets decryption to none and signature to in-process, 0 sets decryption to
        // Init and signature to none, and any other result clears both.
        when (PgpDecryptVerifyRequest.checkPgpMessage(plainText)) {
            -1 -> clearAllPgpStatus()
            1 -> {
                pgpActionStatus.setDecryptionNone()
                pgpActionStatus.setSignatureProcess()
            }
            0 -> {
                pgpActionStatus.setDecryptionInit()
                pgpActionStatus.setSignatureNone()
            }
            else -> clearAllPgpStatus()
        }
    }

    private fun clearAllPgpStatus() {
        pgpActionStatus.setDecryptionNone()
        pgpActionStatus.setSignatureNone()
    }

    // The subject is completed before the subscriptions are disposed, so a pending
    // loadTruncatedMessage post sees hasComplete and skips binding; later onNext calls on the
    // subject have no effect.
    fun release() {
        singleMessageView.release()
        pgpManager.release()
        subjectApplyFinish.onComplete()
        disposableSubscribeInfo?.dispose()
        disposableSubscribeInfo = null
        disposableClickSubscribe?.dispose()
        disposableClickSubscribe = null
        disposableOnClickImage?.dispose()
        disposableOnClickImage = null
        disposableDecryption?.dispose()
        disposableDecryption = null
        disposableLoadRemoteImages?.dispose()
        disposableLoadRemoteImages = null
        disposableRead?.dispose()
        disposableRead = null
        disposableStar?.dispose()
        disposableStar = null
    }
}
