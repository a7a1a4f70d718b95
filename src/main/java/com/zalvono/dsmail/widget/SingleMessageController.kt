/*
 * Connects one message's data to a SingleMessageView and the WebViewController that renders its
 * body, and runs PGP decryption and signature checks on it. setSingleMessageView must run first,
 * because it creates the web view controller and the subscriptions that every later step relies
 * on. bindData only stores the message and fills the view; bindFullMessage, bindTruncatedMessage
 * or tryToLoadTruncatedMessage then go through applyMessage, which picks the body type and renders
 * it. PGP results come back through mDecryptVerifyCallback and update the shared Status, which is
 * pushed to the view each time it changes. release disposes every Rx subscription the controller
 * holds.
 */
package com.zalvono.dsmail.widget

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.PgpActionStatus
import com.zalvono.dsmail.model.data.attachment.AttachmentManager
import com.zalvono.dsmail.model.data.inlineimage.IfInlineImage
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo
import com.zalvono.dsmail.model.data.message.IfMessageInfo
import com.zalvono.dsmail.model.data.message.IfMessageStatus
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.message.MessageBody
import com.zalvono.dsmail.model.editor.WebViewController
import com.zalvono.dsmail.model.pgp.PgpManager
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyRequest
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyResponse
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.runtime.DataSetManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.apache.http.concurrent.FutureCallback
import org.bouncycastle.openpgp.PGPSecretKey

/**
 * Takes its collaborators by injection. The view, config and web view controller are lateinit and
 * are supplied later by setSingleMessageView, so no other public method may be called before it.
 */
class SingleMessageController @Inject constructor(
        private val mContext: Context,
        private val mAccountManager: AccountManager,
        private val mCacheManager: CacheManager,
        private val mDataSetManager: DataSetManager,
        private val mPgpManager: PgpManager
) {

    /**
     * Implemented by the host. isDetached is checked before inline images are handled, and
     * onApplyMessageFinished is forwarded once the web view has finished applying a message.
     */
    interface EventListener {
        fun isDetached(): Boolean
        fun onApplyMessageFinished()
    }

    /**
     * State shared by the render path and the PGP path; pgpActionStatus is a single instance that
     * is changed in place and passed to the view after each change.
     */
    class Status {
        /**
         * Starts as None, so the first applyMessage always sees a changed body type and renders,
         * because it only ever computes Truncated or Full.
         */
        var bodyType: DisplayMessageInfo.BodyType = DisplayMessageInfo.BodyType.None
        var isWithRemoteImages: Boolean = false
        /**
         * The setter is private and only setIsRemoteImagesLoaded writes it, so within this class
         * the flag can only go from false to true.
         */
        var isRemoteImagesLoaded: Boolean = false
            private set
        val pgpActionStatus = PgpActionStatus()

        fun setIsRemoteImagesLoaded() {
            this.isRemoteImagesLoaded = true
        }
    }

    /**
     * Set by tryDecryptVerifyAuto or tryDecryptVerifyByUser just before each request and read by
     * onRequestPassPhrase, so the most recent request decides whether a dialog may appear.
     */
    private var mIsRequestByUser: Boolean = false
    internal var mEventListener: EventListener? = null
    private var mDisposableSubscribeInfo: Disposable? = null
    private var mDisposableClickSubscribe: Disposable? = null
    private var mDisposableOnClickImage: Disposable? = null
    private var mDisposableRead: Disposable? = null
    private var mDisposableStar: Disposable? = null
    private lateinit var mConfig: SingleMessageView.Config
    internal lateinit var mWebViewController: WebViewController
    /**
     * Filled only when the web view emits subscribe info; the subscribe-click handler reads it, so
     * a click that arrives before that emission finds it uninitialized.
     */
    internal lateinit var mSubscribeMailboxPath: String
    internal lateinit var mSingleMessageView: SingleMessageView
    val status: SingleMessageController.Status = Status()
    var isStar: Boolean = false
        private set

    /**
     * The bound* fields can point at the same object. bindData sets info, status and base, while
     * bindMessage sets message, info and status.
     */
    private lateinit var boundMessageInfo: IfMessageInfo
    private lateinit var boundMessageStatus: IfMessageStatus
    private lateinit var boundMessageBase: MessageBase
    private lateinit var boundMessage: Message
    /**
     * The message whose body was last sent for decryption; tryDecryptVerify(body) captures it to
     * discard results that arrive for an older message.
     */
    private var mDecryptTarget: Message? = null

    /**
     * Handles both requests from PgpManager. The per-request wrapper in tryDecryptVerify forwards
     * onRequestPassPhrase here unchanged and filters only onFinish.
     */
    private val mDecryptVerifyCallback: PgpManager.DecryptVerifyCallback = object : PgpManager.DecryptVerifyCallback {
        /**
         * passphrase is required of private key
         */
        override fun onRequestPassPhrase(userInfo: String, pgpSecretKey: PGPSecretKey, futureCallback: FutureCallback<CharArray>) {
            val pgpActionStatus = status.pgpActionStatus


            // In the automatic path this returns without completing or cancelling futureCallback,
            // and the view goes back to the initial decryption state.
            if (!mIsRequestByUser) {
                // when this callback is triggered automatically, we do not want to show dialog
                pgpActionStatus.setDecryptionInit()
                mSingleMessageView.updatePgpActionStatus(pgpActionStatus)
                return
            }

            // Pushes the current status to the view before the dialog opens.
            mSingleMessageView.updatePgpActionStatus(pgpActionStatus)


            val title = mContext.getString(R.string.enter_passphrase)
            val msg = mContext.getString(R.string.enter_passphrase_desc) + "\n" + userInfo
            // The dialog layout has to contain the syet_password EditText that the OK handler
            // reads. OK completes the future with the typed characters, and back or an outside
            // touch fires the cancel listener, which cancels it.
            AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(msg)
                    .setView(R.layout.dialog_enter_password)
                    .setPositiveButton(R.string.str_ok) { dialog, which ->
                        pgpActionStatus.setDecryptionProcess()
                        (dialog as? Dialog)?.let {
                            val editTextPassPhrase = it.findViewById<EditText>(R.id.syet_password)
                            val passphrase = editTextPassPhrase.text.toString().toCharArray()
                            futureCallback.completed(passphrase)
                        }
                    }
                    .setOnCancelListener {
                        // The cancel listener does not fire when the dialog closes through OK, so
                        // only a real cancel resets the state to Init and cancels the future.
                        pgpActionStatus.setDecryptionInit()
                        mSingleMessageView.updatePgpActionStatus(pgpActionStatus)
                        futureCallback.cancelled()
                    }
                    .show()
        }

        /**
         * decrypt and verify result callback
         */
        override fun onFinish(result: PgpDecryptVerifyResponse) {
            // Reads the message bound now, not the decrypt target; the wrapper in tryDecryptVerify
            // has already dropped results for any other message id.
            val message = boundMessage
            val pgpActionStatus = status.pgpActionStatus

            if (result.isWithEncryption) {
                if (result.isDecryptionSuccess) {
                    // Success has to be recorded before applyMessageToWebView, because that method
                    // reads isTryToUseDecryption, which is true only when decryptionStatus is
                    // Success, and that flag tells the render to use the decrypted text.
                    pgpActionStatus.setDecryptionSuccess()
                    message.body.setPgpText(result.decryptedText)
                    // Caches the plain text under the message id, next to the copy set on the body
                    // just above.
                    this@SingleMessageController.mDataSetManager.putCachedDecryptedContent(message.id, result.decryptedText)

                    this@SingleMessageController.applyMessageToWebView(message)
                } else {
                    // Example: a result code of -1 gives the invalid-passphrase text, and -2 gives
                    // the no-key text.
                    pgpActionStatus.setDecryptionError(getDecryptionError(result.decryptionResult))
                }
            } else {
                pgpActionStatus.setDecryptionNone()
            }

            if (result.isWithSignature) {
                if (result.isVerifyingSuccess) {
                    val candidates = result.userIdsForVerifyingKey
                    // A verified signature with no user ids is still reported as the
                    // unknown-signature error. Otherwise the first id is shown as the signer.
                    if (candidates.isNotEmpty()) {
                        pgpActionStatus.setSignatureSuccess(candidates[0])
                    } else {
                        val error = mContext.getString(R.string.error_pgp_unknown_signature)
                        pgpActionStatus.setSignatureError(error)
                    }
                } else {
                    val userIds = result.userIdsForVerifyingKey
                    // getSignatureError can return null for a code it does not handle; that null
                    // goes straight to setSignatureError.
                    pgpActionStatus.setSignatureError(getSignatureError(result.signatureResult, userIds))
                }
            } else {
                pgpActionStatus.setSignatureNone()
            }
            // Runs on every result, so the view shows the final decryption and signature state
            // even when nothing was rendered again.
            mSingleMessageView.updatePgpActionStatus(pgpActionStatus)
        }


        /**
         * get error string of decryption
         *
         * @return error message
         */
        private fun getDecryptionError(decryptionResult: Int): String {
            // Any code other than -2 or -1 maps to the generic decryption failure, for example 0
            // or -3.
            val msgId: Int
            when (decryptionResult) {
                -2 -> msgId = R.string.error_pgp_no_key
                -1 -> msgId = R.string.error_pgp_invalid_passphrase
                else -> msgId = R.string.error_pgp_decrypt_fail
            }
            return mContext.getString(msgId)
        }


        /**
         * get error string of verification
         *
         * @return error message, or null for an unhandled result
         */
        private fun getSignatureError(signatureResult: Int, userIds: List<String?>): String? {
            // These codes do not match the decryption codes: for signatures -1 means no key and -2
            // means invalid signature, and in the -2 case the first user id is put into the
            // message text.
            when (signatureResult) {
                -1 -> return mContext.getString(R.string.error_pgp_no_key)
                -2 -> return if (userIds.isNotEmpty()) {
                    mContext.getString(R.string.error_pgp_invalid_signature, userIds[0])
                } else {
                    mContext.getString(R.string.error_pgp_unknown_signature)
                }
            }
            return null
        }
    }


    /**
     * setup event listener
     *
     * @param listener the callback of view controller
     */
    fun setupEventListener(listener: EventListener) {
        mEventListener = listener
    }


    /**
     * binding single message view and setup settings
     *
     * @param singleMessageView view of one message
     * @param config            view settings
     * @param eventListener     event listener from view
     */
    @JvmOverloads
    fun setSingleMessageView(singleMessageView: SingleMessageView, config: SingleMessageView.Config, eventListener: SingleMessageView.EventListener? = null) {
        // Config and listener go to the view before any subscription is made, so the view is set
        // up before events can arrive.
        mConfig = config

        mSingleMessageView = singleMessageView
        mSingleMessageView.setupConfig(mConfig)
        mSingleMessageView.setupEventListener(eventListener)

        // Each click asks CacheManager to subscribe to the path most recently reported by the web
        // view. On success the mailbox is fetched again and the button shows subscribed.
        mDisposableClickSubscribe = mSingleMessageView.observableClickSubscribe.subscribe { _ ->
            mCacheManager.requestToSubscribeMailbox(mSubscribeMailboxPath, true, object : SimpleWorkStatusHandler<BasicResponseVo>() {
                override fun onPostResult(returnValue: BasicResponseVo?) {
                    super.onPostResult(returnValue)
                    mCacheManager.requestToFetchMailbox()
                    mSingleMessageView.setSubscribed()
                }

                override fun onPostException(ex: java.lang.Exception) {
                    super.onPostException(ex)

                    // Only a WebApiErrorException that reports a network error counts as one. Any
                    // other exception shows the subscribe-failed message.
                    val isNetworkError = (ex as? WebApiErrorException)?.isNetworkError ?: false

                    val instance = AppStateManager.getInstance()
                    if (isNetworkError) {
                        instance.setAsNoNetwork()
                    } else {
                        instance.setAsFailed(R.string.error_subscribe_failed)
                    }
                    // Puts the button back to unsubscribed on any failure, so it does not stay in
                    // a subscribed state.
                    mSingleMessageView.setUnSubscribe()
                }
            })

        }

        // The web view controller is built last, on the view's content WebView, so its handlers
        // can already use mSingleMessageView.
        initWebViewController(mSingleMessageView.contentView)
    }


    private fun initWebViewController(webView: WebView) {
        mWebViewController = WebViewController.generateInstanceForViewer(mContext, webView)
        // Each subscribe info replaces the stored mailbox path and the button state.
        mDisposableSubscribeInfo = mWebViewController.observableSubscribeInfo.subscribe { info ->
            mSubscribeMailboxPath = info.mailboxPath
            mSingleMessageView.showBtnSubscribe(info.state)
        }

        // A tap on an inline image sends its cid to the view to open it.
        mDisposableOnClickImage = mWebViewController.observableOnClickImage.subscribe { cid ->
            this@SingleMessageController.mSingleMessageView.onOpenInlineImage(cid)
        }
    }

    fun getObservableLoadFullContent() = mSingleMessageView.observableLoadFullContent

    fun getObservableDecryption() = mSingleMessageView.observableDecryption

    fun getObservableLoadRemoteImages() = mSingleMessageView.observableLoadRemoteImages

    /**
     * Read from the view on each access; the controller keeps no copy of its own.
     */
    val downloadedInlineImageMap: Map<String, String>
        get() = mSingleMessageView.downloadedInlineImageMap


    /**
     * Follows boundMessageInfo, so it changes whenever bindData or bindMessage rebinds.
     */
    private val messageId: Long
        get() = boundMessageInfo.id


    /**
     * Bind data to View
     *
     * @param data single Message
     */
    fun bindData(data: MessageBase) {
        // data must implement both IfMessageInfo and IfMessageStatus, or the casts throw
        // ClassCastException. This call does not set boundMessage, so the PGP and truncation paths
        // need bindFullMessage or bindTruncatedMessage.
        bindMessageInfo(data as IfMessageInfo)
        bindMessageStatus(data as IfMessageStatus)
        bindMessageBase(data)
        bindViewWithData()
    }

    private fun bindMessageInfo(data: IfMessageInfo) {
        boundMessageInfo = data
    }

    private fun bindMessageStatus(data: IfMessageStatus) {
        boundMessageStatus = data
    }

    private fun bindMessageBase(data: MessageBase) {
        boundMessageBase = data
    }

    /**
     * Rebinds message, info and status, but leaves boundMessageBase as it was.
     */
    private fun bindMessage(data: Message) {
        boundMessage = data
        bindMessageInfo(data as IfMessageInfo)
        bindMessageStatus(data as IfMessageStatus)
    }

    private fun bindViewWithData() {
        this.mSingleMessageView.bindData(boundMessageBase)
    }


    fun setObservablePreviewLines(observable: Observable<Int>) {
        this.mSingleMessageView.setObservablePreviewLines(observable)
    }

    fun setObservableRead(observable: Observable<Boolean>) {
        // Disposes the previous subscription first, so only the latest observable changes the read
        // state.
        mDisposableRead?.dispose()

        // Each value updates the bound model status and the view together.
        mDisposableRead = observable.subscribe { b ->
            this@SingleMessageController.boundMessageStatus.setRead(b)

            this@SingleMessageController.mSingleMessageView.setIsRead(b)
        }
    }

    fun setObservableStar(observable: Observable<Boolean>) {
        // Like setObservableRead, replaces any earlier subscription before subscribing to the new
        // one.
        mDisposableStar?.dispose()

        mDisposableStar = observable.subscribe { b ->
            this@SingleMessageController.boundMessageStatus.setStarred(b)

            // Mirrors the value into isStar so it can be read without going through the message
            // status.
            isStar = b
        }
    }


    /**
     *
     * @param observableOpen           process manager observer from open and load message , check it finish or start
     * @param observableLoadMessage    process manager observer from load full message
     * @param isWithDataInDb           message is in dataset
     */
    fun setOpenAndLoadObservable(observableOpen: Observable<Boolean>, observableLoadMessage: Observable<Boolean>, isWithDataInDb: Boolean) {
        this.mSingleMessageView.setOpenAndLoadObservable(observableOpen, observableLoadMessage, isWithDataInDb)
    }


    /**
     * Set to false when a truncated reload starts and back to true only when applyMessageToWebView
     * runs.
     */
    var isLoadFinish: Boolean = false
        private set


    /**
     * Needs boundMessage to be set, so it is valid only after applyMessage has bound a Message.
     */
    private val isTruncated: Boolean
        get() {
            val bodyExist = boundMessage.truncatedBody.isWithContent()
            val toLoadTrancated = this@SingleMessageController.mConfig.isToTryLoadTruncated()

            // Example: with truncated loading enabled in the config and a non-empty truncated body
            // this is true and the body type is Truncated. If either is false it is Full.
            return toLoadTrancated && bodyExist
        }

    /**
     * True only after a decryption in this controller reported success; a render then asks
     * DisplayMessageInfo for the decrypted content.
     */
    private val isTryToUseDecryption: Boolean
        get() = status.pgpActionStatus.decryptionStatus == PgpActionStatus.StatusType.Success

    val message: Message
        get() = boundMessage

    /**
     * Tells the web view to fetch the images, then records the loaded state both in Status and in
     * the view.
     */
    fun loadRemoteImages() {
        this.mWebViewController.loadRemoteImages()
        this.status.setIsRemoteImagesLoaded()
        this.mSingleMessageView.setIsRemoteImagesLoaded(true)
    }

    /**
     * Stores the message through bindData, then renders and decrypts it through applyMessage.
     */
    fun bindFullMessage(message: Message) {
        bindData(message)
        applyMessage(message)
    }

    fun tryToLoadTruncatedMessage() {
        // Reads the id before the task starts, so the background query uses the message bound at
        // call time.
        val messageId = messageId

        isLoadFinish = false

        // Queries the full message on the shared executor, and onPostExecute binds the result on
        // the main thread.
        object : AsyncTask<Unit, Unit, Message>() {
            override fun doInBackground(vararg units: Unit): Message? {
                // to update message body if got the full detail message
                return this@SingleMessageController.mDataSetManager.queryMessage(messageId, true)
            }

            override fun onPostExecute(message: Message?) {
                super.onPostExecute(message)

                bindTruncatedMessage(message)
            }
        }.executeOnExecutor(sExecutorForLoadingMessage)
    }

    /**
     * A null result, meaning the query found nothing, leaves the view and state unchanged.
     */
    fun bindTruncatedMessage(message: Message?) {
        if (message != null) {
            val oldMessageStatus = boundMessageStatus
            // Carries the current read flag over to the freshly queried message, so the reload
            // does not reset it.
            message.setRead(oldMessageStatus.isRead)

            mSingleMessageView.bindData(message)
            applyMessage(message)
        }
    }

    //
    // for message detail start
    //
    private fun applyMessage(message: Message) {
        // Has to run first, because isTruncated and the PGP path read boundMessage.
        this.bindMessage(message)


        val status = this@SingleMessageController.status

        // The bodyType check below compares this value with the last one rendered. The web view is
        // rendered again and automatic decryption is tried only when the body type changes, for
        // example from Truncated to Full.
        val bodyType = when {
            this@SingleMessageController.isTruncated -> DisplayMessageInfo.BodyType.Truncated
            else -> DisplayMessageInfo.BodyType.Full
        }

        // only apply message to web view after body is changed
        if (status.bodyType != bodyType) {
            status.bodyType = bodyType

            this.applyMessageToWebView(message)


            // if this account is set to decrypt automatically after opening a mail, call decryption directly.
            val accountUsePgp = mAccountManager.isToUsePgp()

            val appUsePgp = PreferenceUtilities.getEnablePgp(mContext)

            // Decrypts automatically only when both the account setting and the app preference
            // enable PGP.
            if (accountUsePgp && appUsePgp) {
                tryDecryptVerifyAuto(message)
            }
        }
        val isTruncated = this@SingleMessageController.isTruncated

        val pgpActionStatus = status.pgpActionStatus
        // Runs on every apply, even when nothing was rendered again, so the button, PGP state and
        // message fields always match the message just bound.
        mSingleMessageView.showFullContentButton(isTruncated)
        mSingleMessageView.updatePgpActionStatus(pgpActionStatus)
        mSingleMessageView.updateMessage(message)
        mCacheManager.touchMessageFolder(message.id)
    }

    /**
     * Builds the display info from the current body type and the decryption flag and hands it to
     * the web view. The listener gives back an applied-message event and the list of inline
     * images.
     */
    private fun applyMessageToWebView(message: Message) {
        // Marks loading as finished when the render is handed off, not when the web view reports
        // that it has finished.
        this.isLoadFinish = true


        val status = this.status
        val bodyType = status.bodyType
        val tryToUseDecryption = this.isTryToUseDecryption

        val displayInfo = DisplayMessageInfo.generateInstanceForView(mContext, message, bodyType, tryToUseDecryption)

        mWebViewController.setMessage(displayInfo, object : WebViewController.EventListener {
            override fun onApplyMessageFinished() {
                mEventListener?.onApplyMessageFinished()
            }

            override fun onListInlineImages(inlineImageList: List<IfInlineImage>) {
                // Ignores the image list once the host is gone or has no listener.
                if (mEventListener == null || mEventListener!!.isDetached()) {
                    return
                }



                // a callback to set downloaded inline images to the web view
                mSingleMessageView.setInlineImageList(inlineImageList, AttachmentManager.OnInlineImageDownloadedListener { cid, path ->
                    mWebViewController.setInlineImageForLocalUrl(cid, path)
                })


                // check downloaded inline images and correct the url
                val map = mSingleMessageView.downloadedInlineImageMap
                // Rewrites images that were downloaded earlier to local URLs; later downloads are
                // swapped in through the listener given to setInlineImageList.
                mWebViewController.changeAllDownloadedInlineImageToLocalUrl(map)


                // An image counts as remote when it is not internal; one is enough to set
                // isWithRemoteImages.
                val inlineImage = inlineImageList.firstOrNull { inlineImage -> !inlineImage.isInternal }
                val hasRemoteImage = inlineImage != null


                status.isWithRemoteImages = hasRemoteImage

                // With no remote images the view treats them as already loaded.
                mSingleMessageView.setIsRemoteImagesLoaded(!status.isWithRemoteImages)


                // auto load remote inline images
                val autoLoad = PreferenceUtilities.getAutoLoadRemoteImages(mContext)

                // Loads automatically only when remote images exist and the preference allows it.
                if (status.isWithRemoteImages && autoLoad) {
                    loadRemoteImages()
                }
            }
        })
    }


    /* for message detail end */
    //
    // pgp
    //

    private fun tryDecryptVerifyAuto(message: Message) {
        mIsRequestByUser = false
        tryDecryptVerify(message)
    }

    fun tryDecryptVerifyByUser() {
        // Marks the request as user-initiated so a passphrase dialog may appear, then decrypts the
        // message bound now.
        mIsRequestByUser = true
        tryDecryptVerify(boundMessage)
    }

    private fun tryDecryptVerify(message: Message) {
        // Uses the same truncation check as the body type, so the text decrypted is the text being
        // shown.
        val body = if (isTruncated) message.truncatedBody else message.body
        mDecryptTarget = message
        tryDecryptVerify(body)
    }

    private fun tryDecryptVerify(body: MessageBody) {
        val rawData = body.plain
        val pgpActionStatus = status.pgpActionStatus
        // An empty or missing plain body clears both states and sends no request.
        if (rawData == null || rawData.isEmpty()) {
            pgpActionStatus.setDecryptionNone()
            pgpActionStatus.setSignatureNone()
            return
        }


        // parseMessage only sets the initial status values shown; the request below is built from
        // the same raw text whatever it returns.
        val validate = PgpDecryptVerifyRequest.parseMessage(rawData)


        // -1: not a pgp message, 0: encrypted, 1: signed only
        when (validate) {
            -1 -> {
                pgpActionStatus.setDecryptionNone()
                pgpActionStatus.setSignatureNone()
            }
            0 -> {
                pgpActionStatus.setDecryptionInit()
                pgpActionStatus.setSignatureNone()
            }
            1 -> {
                pgpActionStatus.setDecryptionNone()
                pgpActionStatus.setSignatureProcess()
            }
            else -> {
                pgpActionStatus.setDecryptionNone()
                pgpActionStatus.setSignatureNone()
            }
        }


        val request = PgpDecryptVerifyRequest(rawData)
        // The request is sent for every non-empty body, including one that parseMessage rejects.
        // The result arrives through mDecryptVerifyCallback; a result for a message other than the
        // one now bound is dropped.
        val target = mDecryptTarget
        // Kotlin interface delegation forwards onRequestPassPhrase to mDecryptVerifyCallback, and
        // only onFinish passes through the id check.
        mPgpManager.decryptVerifyMessage(request, object : PgpManager.DecryptVerifyCallback by mDecryptVerifyCallback {
            override fun onFinish(resp: PgpDecryptVerifyResponse) {
                if (target == null || target.id == messageId) mDecryptVerifyCallback.onFinish(resp)
            }
        })


        // Shows the initial status at once; the result later arrives through onFinish.
        mSingleMessageView.updatePgpActionStatus(pgpActionStatus)
    }


    /**
     * Releases the view and the PGP manager, then disposes each subscription and sets it to null,
     * so a second call finds nothing left to dispose.
     */
    fun release() {
        mSingleMessageView.release()

        mPgpManager.release()

        mDisposableSubscribeInfo?.dispose()
        mDisposableSubscribeInfo = null

        mDisposableClickSubscribe?.dispose()
        mDisposableClickSubscribe = null

        mDisposableOnClickImage?.dispose()
        mDisposableOnClickImage = null

        mDisposableRead?.dispose()
        mDisposableRead = null

        mDisposableStar?.dispose()
        mDisposableStar = null

    }

    companion object {
        /**
         * Shared by every controller. Because the LinkedBlockingQueue has no bound,
         * ThreadPoolExecutor never goes past its 3 core threads and queues extra loads instead.
         */
        private val sExecutorForLoadingMessage = ThreadPoolExecutor(3, 5, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
    }
}
