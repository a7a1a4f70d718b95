/*
 * Builds the on-screen view of a single mail message as a vertical LinearLayout. It holds a header
 * (MailInfoLayout), a body web view with attachments (MessageWebView), and banners for PGP
 * decryption and signature, remote images, full content, subscribe and scheduled sending. Clicks
 * on the banners and buttons are pushed into PublishSubjects, which the host reads through the
 * public observables; the host pushes data back in through the update and set methods. Attachment
 * and inline-image taps go through AttachmentManager to the EventListener's onOpenImage, and the
 * returned fragment's download and save events are routed back to the manager. The host must call
 * setupEventListener before images or attachments are opened, and release() when done, which
 * completes the subjects and disposes every subscription.
 */
package com.zalvono.dsmail.widget.messageview

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.AttachmentAdapter
import com.zalvono.dsmail.databinding.SingleMessageViewContentBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.fragments.ShowImageFragment
import com.zalvono.dsmail.model.attachment.AttachmentManager
import com.zalvono.dsmail.model.attachment.data.Attachment
import com.zalvono.dsmail.model.attachment.data.IfBaseAttachment
import com.zalvono.dsmail.model.attachment.data.IfInlineImage
import com.zalvono.dsmail.model.data.PgpActionStatus
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.widget.mailinfo.MailInfoLayout

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class SingleMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Extends the header's listener, so one object serves both; setupEventListener passes it to
     * mailInfoLayout as well.
     */
    interface EventListener : MailInfoLayout.EventListener {
        /**
         * If this returns null, showImage subscribes to nothing, so download and save-without-file
         * events from that viewer are not handled here.
         */
        fun onOpenImage(info: ShowImageFragment.ImagePagerInfo): ShowImageFragment?
        fun onSaveAttachment(attachment: IfBaseAttachment)
    }

    // Listener
    private var eventListener: EventListener? = null

    // Binding
    private val viewBinding: SingleMessageViewContentBinding = SingleMessageViewContentBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Header part of the inflated binding; it also supplies observableShowingContent, which drives
     * the visibility of contentLayout.
     */
    private val mailInfoLayout: MailInfoLayout
        get() = viewBinding.mailInfo
    private val contentLayout: MessageWebView
        get() = viewBinding.mailContentLayout

    // Children View
    private val loadFullContent: View
        get() = findViewById(R.id.load_full_content)

    /**
     * These child getters call findViewById on every access instead of keeping a reference.
     */
    private val btnSubscribe: TextView
        get() = findViewById(R.id.btn_subscribe)

    private val scheduleSendBannerView: ScheduleSendBannerView
        get() = findViewById(R.id.schedule_send_banner)

    private val contentActionsLayout: View
        get() = findViewById(R.id.message_content_actions_layout)
    private val loadUnloadedImagesDescription: TextView
        get() = findViewById(R.id.message_content_load_remote_images)
    private val decryptDescription: TextView
        get() = findViewById(R.id.message_content_action_decrypt)
    private val verifyDescription: TextView
        get() = findViewById(R.id.message_content_action_verify)
    /**
     * The six status drawables are loaded once when the view is constructed and reused on every
     * PGP status update.
     */
    private val drawableEncryption = resources.getDrawable(R.drawable.status_encryption, null)
    private val drawableEncryptionProcess = resources.getDrawable(R.drawable.status_encryption_process, null)
    private val drawableEncryptionFail = resources.getDrawable(R.drawable.status_encryption_fail, null)
    private val drawableSignature = resources.getDrawable(R.drawable.status_signature, null)
    private val drawableSignatureProcess = resources.getDrawable(R.drawable.status_signature_process, null)
    private val drawableSignatureFail = resources.getDrawable(R.drawable.status_signature_fail, null)

    /**
     * The web view inside contentLayout; exposed so callers can reach it directly, and also the
     * source of getScaleObservable.
     */
    val contentView: SynoWebView
        get() = contentLayout.webViewContent

    // Attachment
    private var attachmentManager = AttachmentManager()
    /**
     * The adapter is given the manager created on the line above, so adapter and view read the
     * same attachment list.
     */
    private val attachmentAdapter = AttachmentAdapter(context, attachmentManager)
    /**
     * Both are set in initAttachment and live until release().
     */
    private var disposableShowImagePager: Disposable? = null
    private var disposableSaveAttachment: Disposable? = null

    // Rx Event
    private val subjectLoadFullContent: Subject<Boolean> = PublishSubject.create()
    /**
     * PublishSubjects pass a click only to observers that are subscribed at that moment; a click
     * made before the host subscribes is lost.
     */
    private val subjectDecryption: Subject<Boolean> = PublishSubject.create()
    private val subjectLoadRemoteImages: Subject<Boolean> = PublishSubject.create()
    private val subjectClickSubscribe: Subject<Boolean> = PublishSubject.create()
    private val subjectOpenInline: Subject<String> = PublishSubject.create()
    /**
     * Exposed as Observable, so callers can subscribe but cannot emit.
     */
    val observableDecryption: Observable<Boolean> = subjectDecryption
    val observableLoadRemoteImages: Observable<Boolean> = subjectLoadRemoteImages
    val observableLoadFullContent: Observable<Boolean> = subjectLoadFullContent
    val observableClickSubscribe: Observable<Boolean> = subjectClickSubscribe

    // Rx Disposable
    private var disposableShowContentLayout: Disposable? = null
    /**
     * Tied to the image viewer fragment currently open; showImage replaces them, and
     * disposeImageAction clears them.
     */
    private var disposableImageDownloaded: Disposable? = null
    private var disposableSaveImage: Disposable? = null

    // Attrs
    val displayAsSingleMessageFullContent: Boolean

    /**
     * Runs after the property initializers, so the binding is already inflated at this point.
     */
    init {
        orientation = LinearLayout.VERTICAL

        // Only one attribute is requested, so its value sits at index 0; it defaults to false when
        // the attribute is not set.
        val a = context.obtainStyledAttributes(
                attrs,
                intArrayOf(R.attr.display_as_single_message_full_content))
        displayAsSingleMessageFullContent = a.getBoolean(0, false)
        a.recycle()
    }

    /**
     * Android calls this only after inflating the view from XML. If the view is built in code, the
     * click listeners, attachment wiring and content-visibility subscription are never set up.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        setupClickListeners()

        // Stops the message web view from taking focus.
        contentView.isFocusable = false
        initAttachment()
        val contentActionMessage = resources.getString(R.string.message_with_unload_images)
        val contentActionLink = resources.getString(R.string.action_load_remote_images)
        // Builds the remote-images banner text once, with the link part coloured by
        // generateContentActionMessage.
        loadUnloadedImagesDescription.text = generateContentActionMessage(contentActionMessage, contentActionLink)

        // Shows or hides the body each time the header reports whether content is showing; the
        // subscription is disposed in release().
        disposableShowContentLayout = mailInfoLayout.observableShowingContent.subscribe {
            contentLayout.setVisibleOrGone(it)
        }
    }

    private fun setupClickListeners() {
        decryptDescription.setOnClickListener {
            subjectDecryption.onNext(true)
        }

        loadUnloadedImagesDescription.setOnClickListener {
            subjectLoadRemoteImages.onNext(true)
        }

        loadFullContent.setOnClickListener {
            subjectLoadFullContent.onNext(true)
        }
        // Disables the button and shows a processing label until the host calls setSubscribed, so
        // repeated taps do not emit again.
        btnSubscribe.setOnClickListener {
            btnSubscribe.isEnabled = false
            btnSubscribe.setText(R.string.processing)
            subjectClickSubscribe.onNext(true)
        }
    }

    /**
     * Merges two sources into one image-viewer path: image taps from the adapter, mapped with the
     * flag true, and inline image URLs sent through onOpenInlineImage.
     */
    private fun initAttachment() {
        disposableShowImagePager = attachmentAdapter.observableShowImagePager
                .map { attachmentManager.getImagePagerInfo(true, it) }
                .mergeWith(subjectOpenInline.map { attachmentManager.getImagePagerInfo(it) })
                .subscribe {
                    showImage(it)
                }

        disposableSaveAttachment = attachmentAdapter.observableSaveAttachment.subscribe {
            eventListener?.onSaveAttachment(it)
        }

        contentLayout.setAttachmentAdapter(attachmentAdapter)
    }

    /**
     * Disposes the previous viewer's subscriptions first, so only the latest fragment's download
     * and save events reach the manager.
     */
    private fun showImage(imagePagerInfo: ShowImageFragment.ImagePagerInfo) {
        disposeImageAction()
        eventListener?.onOpenImage(imagePagerInfo)?.let { fragment ->
            disposableImageDownloaded = fragment.getObservableOnDownloaded().subscribe {
                attachmentManager.notifyDownloadFinished(it)
            }

            disposableSaveImage = fragment.getObservableOnSaveWithoutFile().subscribe {
                // Asks the manager to download the attachment; the callback then passes the
                // attachment to the listener's onSaveAttachment.
                attachmentManager.triggerToDownload(it) { attachment ->
                    eventListener?.onSaveAttachment(attachment)
                }
            }
        }
    }

    /**
     * Only Subscribed changes the label and disables the button; any other state leaves the
     * button's current text and enabled state.
     */
    fun showBtnSubscribe(subscribeState: MailboxInfo.SubscribeState) {
        btnSubscribe.visibility = VISIBLE
        if (subscribeState == MailboxInfo.SubscribeState.Subscribed) {
            setSubscribed(true)
        }
    }

    /**
     * true gives a disabled button with the subscribed label; false gives an enabled button with
     * the subscribe label.
     */
    fun setSubscribed(isSubscribed: Boolean) {
        btnSubscribe.isEnabled = !isSubscribed
        btnSubscribe.setText(if (isSubscribed) R.string.mailbox_subscribed else R.string.subscribe_mailbox)
    }

    /**
     * Sends the URL into the inline branch of the merged stream in initAttachment.
     */
    fun onOpenInlineImage(url: String) {
        subjectOpenInline.onNext(url)
    }

    fun setIsRead(isRead: Boolean) {
        mailInfoLayout.setIsRead(isRead)
    }

    fun getScaleObservable(): Observable<Int> {
        return contentView.feedbackScaleObservable
    }

    /**
     * The order matters: the attachment content is swapped before the count is refreshed, so the
     * adapter and the body show the new message's attachments.
     */
    fun updateMessage(message: Message) {
        mailInfoLayout.setMessage(message)
        swapAttachmentContent(message.id, message.attachmentList)
        updateAttachmentCount()
        updateScheduleSend(message)
    }

    fun getDownloadedInlineImageMap(): Map<String, String> {
        return attachmentManager.downloadedInlineImageMap
    }

    fun setupDataSourceInfo(dataSourceInfo: DataSourceInfo) {
        mailInfoLayout.setDataSourceInfo(dataSourceInfo)
    }

    fun setupEventListener(listener: EventListener?, messageWebViewEventListener: MessageWebView.EventListener?) {
        this.eventListener = listener
        mailInfoLayout.setEventListener(this.eventListener)
        contentLayout.setEventListener(messageWebViewEventListener)
    }

    /**
     * Hands the inline images and the download listener straight to the shared attachment manager.
     */
    fun setInlineImageList(inlineImageList: List<IfInlineImage>, listener: AttachmentManager.OnInlineImageDownloadedListener) {
        attachmentManager.setInlineImageList(inlineImageList, listener)
    }

    private fun swapAttachmentContent(messageId: Long, attachmentList: MutableList<Attachment>) {
        attachmentManager.swapContent(messageId, attachmentList)
    }

    /**
     * Refreshes the adapter first, then shows the manager's new count in the body layout.
     */
    private fun updateAttachmentCount() {
        attachmentAdapter.notifyDataSetChanged()
        contentLayout.setAttachmentCount(attachmentManager.getCount())
    }

    /**
     * The banner is shown only for scheduled messages; in that case isExpired selects the failed
     * state and arrivalDate is shown as the date.
     */
    private fun updateScheduleSend(message: Message) {
        scheduleSendBannerView.setVisibleOrGone(message.isScheduleSend)
        if (message.isScheduleSend) {
            scheduleSendBannerView.setScheduleFailed(message.isExpired)
            scheduleSendBannerView.setDateDescription(message.arrivalDate)
        }
    }

    /**
     * Both status updates set the visibility of their rows before the container check runs,
     * because the check reads those visibilities.
     */
    fun updatePgpActionStatus(pgpActionStatus: PgpActionStatus) {
        updateDescriptionStatus(pgpActionStatus)
        updateSignatureStatus(pgpActionStatus)

        // show action layout or not
        checkVisibilityContentActionsLayout()
    }

    /**
     * Init shows a prompt whose coloured link text leads, through decryptDescription's click, to
     * subjectDecryption. Success reuses the Init drawable. Error shows the status's own message,
     * which may be null.
     */
    private fun updateDescriptionStatus(pgpActionStatus: PgpActionStatus) {
        val decryptionStatus = pgpActionStatus.decryptionStatus
        when (decryptionStatus) {
            PgpActionStatus.StatusType.Init -> {
                val contentActionMessage = resources.getString(R.string.pgp_encrypted_mail)
                val contentActionLink = resources.getString(R.string.pgp_decrypt_mail)
                val description = generateContentActionMessage(contentActionMessage, contentActionLink)
                showActionDescription(drawableEncryption, description)
            }
            PgpActionStatus.StatusType.Process -> {
                val description = resources.getString(R.string.pgp_decrypting_mail)
                showActionDescription(drawableEncryptionProcess, description)
            }
            PgpActionStatus.StatusType.Success -> {
                val description = resources.getString(R.string.pgp_decrypted_mail)
                showActionDescription(drawableEncryption, description)
            }
            PgpActionStatus.StatusType.Error -> {
                val description = pgpActionStatus.decryptionErrorMessage
                showActionDescription(drawableEncryptionFail, description)
            }
            PgpActionStatus.StatusType.None -> decryptDescription.visibility = View.GONE
        }
    }

    private fun updateSignatureStatus(pgpActionStatus: PgpActionStatus) {
        val signatureStatus = pgpActionStatus.signatureStatus
        when (signatureStatus) {
            // Init and Process share the verifying text and the in-progress drawable.
            PgpActionStatus.StatusType.Init, PgpActionStatus.StatusType.Process -> {
                val description = resources.getString(R.string.pgp_verifying_signature)
                showActionVerify(drawableSignatureProcess, description)
            }
            PgpActionStatus.StatusType.Success -> {
                // The signer's user id is formatted into the valid-signature string.
                val description = resources.getString(R.string.pgp_valid_signature, pgpActionStatus.signatureUserId)
                showActionVerify(drawableSignature, description)
            }
            PgpActionStatus.StatusType.Error -> {
                val description = pgpActionStatus.signatureErrorMessage
                showActionVerify(drawableSignatureFail, description)
            }
            PgpActionStatus.StatusType.None -> verifyDescription.visibility = View.GONE
        }
    }

    /**
     * Sets the icon on the left of the text, then makes the row visible; the caller is responsible
     * for re-checking the container.
     */
    private fun showActionDescription(drawable: Drawable, description: CharSequence?) {
        decryptDescription.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        decryptDescription.text = description
        decryptDescription.visibility = View.VISIBLE
    }

    private fun showActionVerify(drawable: Drawable, description: CharSequence?) {
        verifyDescription.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        verifyDescription.text = description
        verifyDescription.visibility = View.VISIBLE
    }

    /**
     * Loaded means the load button is hidden and the manager is told; not loaded shows the button
     * and leaves the manager untouched.
     */
    fun setIsRemoteImagesLoaded(isRemoteImagesLoaded: Boolean) {
        showLoadRemoteImagesButton(!isRemoteImagesLoaded)
        if (isRemoteImagesLoaded) {
            attachmentManager.setIsRemoteImagesLoaded()
        }
    }

    private fun showLoadRemoteImagesButton(toShowLoadRemoteImages: Boolean) {
        loadUnloadedImagesDescription.setVisibleOrGone(toShowLoadRemoteImages)
        checkVisibilityContentActionsLayout()
    }

    /**
     * The full-content button is separate from the actions container, so the container check is
     * not run here.
     */
    fun showFullContentButton(toShowLoadFullContent: Boolean) {
        loadFullContent.setVisibleOrGone(toShowLoadFullContent)
    }

    /**
     * The actions container is visible exactly when at least one of the decrypt, verify or
     * remote-images rows is visible; for example, None for both PGP statuses with images loaded
     * hides it.
     */
    private fun checkVisibilityContentActionsLayout() {
        val shouldShow = decryptDescription.visibility == View.VISIBLE
                || verifyDescription.visibility == View.VISIBLE
                || loadUnloadedImagesDescription.visibility == View.VISIBLE

        contentActionsLayout.setVisibleOrGone(shouldShow)
    }

    /**
     * combineLatest emits only after both inputs have emitted once. Open and loaded gives Hide;
     * open, not loaded, with data in the database gives Show; open, not loaded, without that data
     * gives ShowWithLoading; closed always gives Show.
     */
    fun setOpenAndLoadObservable(observableOpen: Observable<Boolean>,
                                 observableLoaded: Observable<Boolean>, isWithDataInDb: Boolean) {
        val observableShowPreviewStatus = Observable.combineLatest(observableOpen, observableLoaded,
                BiFunction { isOpen: Boolean, isLoaded: Boolean ->
                    when {
                        isOpen -> when {
                            isLoaded -> MailInfoLayout.ShowPreviewStatus.Hide
                            isWithDataInDb -> MailInfoLayout.ShowPreviewStatus.Show
                            else -> MailInfoLayout.ShowPreviewStatus.ShowWithLoading
                        }
                        else -> MailInfoLayout.ShowPreviewStatus.Show
                    }
                })

        mailInfoLayout.setObservableShowPreviewStatus(observableShowPreviewStatus)
    }

    fun bindData(message: MessageBase) {
        mailInfoLayout.setMessageBase(message)
    }

    fun setObservablePreviewLines(observablePreviewLines: Observable<Int>) {
        mailInfoLayout.setObservablePreviewLines(observablePreviewLines)
    }


    // ============ Release =================
    fun release() {
        // Once a subject completes, later onNext calls from the click listeners are ignored and
        // subscribers receive onComplete.
        subjectLoadFullContent.onComplete()
        subjectDecryption.onComplete()
        subjectLoadRemoteImages.onComplete()
        subjectClickSubscribe.onComplete()
        subjectOpenInline.onComplete()

        disposableShowImagePager?.dispose()
        disposableShowImagePager = null

        disposableSaveAttachment?.dispose()
        disposableSaveAttachment = null

        disposableShowContentLayout?.dispose()
        disposableShowContentLayout = null

        disposeImageAction()

        // Detaches the adapter from the body layout after all attachment subscriptions are gone.
        contentLayout.setAttachmentAdapter(null)
    }

    /**
     * Shared by showImage and release; the null checks make repeated calls harmless.
     */
    private fun disposeImageAction() {
        disposableImageDownloaded?.dispose()
        disposableImageDownloaded = null

        disposableSaveImage?.dispose()
        disposableSaveImage = null
    }

    /**
     * Joins message, a space and link text, and colours only the link. For example, a 10-character
     * message gives linkStart 11, and a 5-character link is coloured over 11 to 16; flags 0 uses
     * the default span behaviour.
     */
    private fun generateContentActionMessage(contentActionMessage: String, contentActionLink: String): CharSequence {
        val contentActionString = SpannableStringBuilder()
                .append(contentActionMessage)
                .append(" ")
        val linkStart = contentActionString.length
        contentActionString.append(contentActionLink)
        contentActionString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.AC4)),
                linkStart,
                contentActionString.length,
                0)
        return contentActionString
    }
}
