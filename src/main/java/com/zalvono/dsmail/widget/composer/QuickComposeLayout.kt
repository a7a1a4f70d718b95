/*
 * Hosts a reply composer inside one FrameLayout, switching between a collapsed preview and an
 * expanded full layout that holds a web-view editor. Construction and reset both run
 * initViewAndData. It builds both views, pushes the recipient type, quota and schedule flags into
 * the two preview widgets, and subscribes to the editor's content-change, key and sticker streams.
 * Tapping the preview expands it once the bound message body is loaded; Back or collapse swaps the
 * preview back in and copies the typed text into it. Actions that need the full composer build a
 * CompositionInfo from the bound message and the editor's HTML, hand it to the host through
 * Callbacks, then reset.
 */
package com.zalvono.dsmail.widget.composer

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.findFragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.QuickComposeFullBinding
import com.zalvono.dsmail.databinding.StickerPickerBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.fragments.PickScheduleFragment
import com.zalvono.dsmail.model.ai.AIWriterUtil
import com.zalvono.dsmail.model.attachment.data.IfInlineImage
import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.model.composer.ComposerMoreMenuHelper
import com.zalvono.dsmail.model.composer.QuickToFullAction
import com.zalvono.dsmail.model.composer.RecipientType
import com.zalvono.dsmail.model.data.CompositionInfo
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.editor.WebViewController
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.providers.QuickTemplateUtils
import com.zalvono.dsmail.repository.AIRepository
import com.zalvono.dsmail.util.WidgetUtil
import com.zalvono.dsmail.widget.sticker.StickerHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/**
 * Only one of the preview or the full layout is a child at any moment. expand and collapse swap
 * them, and isExpand relies on this by checking whether the full layout is attached.
 */
@Suppress("SameReturnValue", "CanBeParameter", "MemberVisibilityCanBePrivate")
class QuickComposeLayout : FrameLayout {

    /**
     * Each of these is disposed and replaced when initViewAndData runs again, because reset
     * rebuilds the editor and subscribes to the new controller's streams.
     */
    private var disposableEnableSent: Disposable? = null
    private var disposableRequestLayout: Disposable? = null
    private var disposableOnStickerShow: Disposable? = null
    private var disposableChooseAttachment: Disposable? = null
    /**
     * Only assigned by setContent, and disposed when the view leaves the window.
     */
    private var disposableSetContent: Disposable? = null

    /**
     * Re-inflated by every initViewAndData, so the child views reached through the getters below
     * belong to the newest inflation after each reset.
     */
    private lateinit var fullBinding: QuickComposeFullBinding
    /**
     * Stays null until the host calls initSticker, so every use goes through a safe call.
     */
    var stickerHelper: StickerHelper? = null
        private set
    private lateinit var quickComposePreview: QuickComposePreview

    /**
     * A new controller is created by each initWebView, so after reset it drives the freshly
     * inflated web view.
     */
    private var webViewController: WebViewController? = null

    /**
     * The setter immediately rebinds both preview widgets, using the recipient type current at
     * that moment.
     */
    var boundMessage: Message? = null
        set(value) {
            field = value
            setMessageToPreview()
        }
    /**
     * Starts as ReplyAll and initData restores it on every reset. Picking Forward stores it only
     * long enough for navigateToTraditional to build a forward, which then resets.
     */
    internal var recipientType: RecipientType = RecipientType.ReplyAll
    /**
     * Enablement depends on both this flag and the schedule flag, so each setter refreshes its own
     * state and then recomputes enablement.
     */
    var boundIsQuotaFull = false
        set(value) {
            field = value
            setupPreviewQuotaFull()
            setupPreviewEnable()
        }
    var boundIsWithScheduleSend = false
        set(value) {
            field = value
            setupPreviewScheduleSend()
            setupPreviewEnable()
        }

    /**
     * Becomes true once the editor has applied its initial message. reset pushes false so a later
     * setContent waits for the rebuilt editor, not the old one.
     */
    private val subjectApplyMessageFinished: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private val quickComposeFull get() = fullBinding.root
    private val previewInFull get() = fullBinding.previewLayout
    private val webViewContent get() = fullBinding.webviewContent
    private val ivAIButton get() = fullBinding.composerBottomBar.aiBtn
    private val ivEmoji get() = fullBinding.composerBottomBar.stickerBtn
    private val ivAttachment get() = fullBinding.composerBottomBar.attachmentBtn
    private val ivQuickTemplate get() = fullBinding.composerBottomBar.quickTemplateBtn
    private val ivMoreOption get() = fullBinding.ivMoreOption
    private val ivSend get() = fullBinding.ivSend

    var callbacks: Callbacks? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        // All view building lives in initViewAndData so that reset can repeat it exactly.
        initViewAndData()
    }

    /**
     * Only expand adds the full layout and collapse removes it, so attachment tells whether the
     * composer is expanded.
     */
    fun isExpand(): Boolean {
        return quickComposeFull.isAttachedToWindow
    }

    /**
     * True only when expanded and the full layout's transition progress is at its start, which is
     * the value expand sets.
     */
    fun isShowingWebView(): Boolean {
        return quickComposeFull.isAttachedToWindow && quickComposeFull.progress == 0F
    }

    /**
     * The send button's enabled state doubles as the content flag. It is driven by the editor's
     * content-change stream and by setContent, and starts disabled on every init.
     */
    fun isWithContent(): Boolean {
        return ivSend.isEnabled
    }

    /**
     * Both views must exist before addView, initData and the preview callbacks touch them. Only
     * the preview is added, so every init starts collapsed.
     */
    private fun initViewAndData() {
        initPreview()
        initFullView()  // 繼續初始化 Compose View

        addView(quickComposePreview)
        initData()
        setupPreviewCallback()

        ivSend.isEnabled = false // send button is disabled for default

        disposableEnableSent?.dispose()
        // Subscribes to the controller just created in initFullView, so send enablement always
        // tracks the current editor.
        disposableEnableSent = webViewController?.observableOnContentChange
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { ivSend.isEnabled = it }

        disposableRequestLayout?.dispose()
        // The 50 ms debounce collapses a burst of keys into one check on the last key. For
        // example, three Deletes 20 ms apart produce one relayout 50 ms after the third, and only
        // Enter or Delete triggers it.
        disposableRequestLayout = webViewController?.observableOnKeyEvent
            ?.debounce(KEY_EVENT_DEBOUNCE_DURATION, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            ?.subscribe { keyEvent ->
                when (keyEvent.keyCode) {
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL -> {
                        webViewContent.requestLayout()
                    }
                }
            }
        disposableOnStickerShow?.dispose()
        // During construction stickerHelper is still null, so this subscription attaches only on
        // initViewAndData runs after initSticker, such as a reset.
        disposableOnStickerShow = stickerHelper?.observableOnShow?.subscribe { show -> ivEmoji.isActivated = show }
    }

    private fun initPreview() {
        quickComposePreview = QuickComposePreview(context)
        // Expansion goes through checkToExpand, which may first ask the host to load the full
        // message body.
        quickComposePreview.setOnClickTextListener { // preview -> full compose
            checkToExpand()
        }
    }

    private fun initFullView() {
        // Not attached to this layout here; expand adds it on demand.
        fullBinding = QuickComposeFullBinding.inflate(LayoutInflater.from(context), this, false)
        initWebView()
        // Visibility follows AIRepository.canUseAI() at inflation time and is re-evaluated on each
        // reset.
        ivAIButton.setVisibleOrGone(AIRepository.canUseAI())
        ivAIButton.setOnClickListener { onClickAIIcon() }
        ivEmoji.setOnClickListener { onClickEmojiIcon() }
        ivAttachment.setOnClickListener { chooseAttachment() }
        ivQuickTemplate.setOnClickListener { triggerQuickTemplate() }
        ivMoreOption.setOnClickListener { showMoreMenu() }
        ivSend.setOnClickListener { triggerToSend() }
    }

    private fun initWebView() {
        val displayMessage = DisplayMessageInfo.generateInstanceForQuickCompose()
        val eventListener = object : WebViewController.EventListener {
            override fun onApplyMessageFinished() {
                // Marks the editor ready so a pending setContent can replace the HTML. Focus is
                // requested only if the editor is on screen.
                subjectApplyMessageFinished.onNext(true)
                if (webViewContent.isAttachedToWindow) requestWebViewFocusAndLayout()
            }

            override fun onListInlineImages(inlineImageList: MutableList<IfInlineImage>) {
            }
        }
        webViewController = generateWebViewController()
        webViewController?.setMessage(displayMessage, eventListener)
        webViewContent.setOnFocusChangeListener { _, isFocused: Boolean ->
            if (!isFocused) {
                // Only hide when the web view is still unfocused after the delay
                postDelayed({
                    if (!webViewContent.hasFocus()) hideKeyboardAndSticker()
                }, REQUEST_FOCUS_DELAY)
            }
        }
    }

    /**
     * Restores ReplyAll and re-applies the bound message and flags, so the freshly built widgets
     * match the current field values.
     */
    private fun initData() {
        recipientType = RecipientType.ReplyAll
        quickComposePreview.setAsReplyAll()
        previewInFull.setAsReplyAll()
        setupPreviewQuotaFull()
        setupPreviewScheduleSend()
        setMessageToPreview()
        setupPreviewEnable()
    }

    private fun setMessageToPreview() {
        quickComposePreview.bindMessage(boundMessage, recipientType)
        previewInFull.bindMessage(boundMessage, recipientType)
    }

    private fun setupPreviewQuotaFull() {
        quickComposePreview.setIsQuotaFull(boundIsQuotaFull, recipientType)
        previewInFull.setIsQuotaFull(boundIsQuotaFull, recipientType)
    }

    private fun setupPreviewScheduleSend() {
        quickComposePreview.setIsWithScheduleSend(boundIsWithScheduleSend, recipientType)
        previewInFull.setIsWithScheduleSend(boundIsWithScheduleSend, recipientType)
    }

    /**
     * Both widgets are disabled when either flag is set. For example, quota false with schedule
     * true gives setIsEnabled(false).
     */
    private fun setupPreviewEnable() {
        quickComposePreview.setIsEnabled(!boundIsQuotaFull && !boundIsWithScheduleSend)
        previewInFull.setIsEnabled(!boundIsQuotaFull && !boundIsWithScheduleSend)
    }

    /**
     * The callback reads webViewController and webViewContent through the outer properties.
     * Because of that, this one helper keeps inserting into whichever editor the latest reset
     * created.
     */
    fun initSticker(stickerPicker: StickerPickerBinding) {
        stickerHelper = StickerHelper(
            context,
            stickerPicker,
            object : StickerHelper.Callback {
                override fun onClickSticker(sticker: Sticker) {
                    webViewController?.insertSticker(sticker)
                    webViewContent.requestLayout()
                }

                override fun triggerDelete() {
                    // Delete from the picker is sent as a synthetic key event, so it also reaches
                    // the key-event stream that triggers relayout.
                    WidgetUtil.triggerKeyEvent(webViewContent, KeyEvent.KEYCODE_DEL)
                }

                override fun setKeyboardShow(show: Boolean) {
                    this@QuickComposeLayout.setKeyboardShow(show)
                }
            }
        )
    }

    fun requestWebViewFocusAndLayout() {
        webViewContent.requestLayout()
        webViewController?.focusWebView()
    }

    fun requestWebViewFocus() {
        webViewController?.focusWebView()
    }

    private fun setupPreviewCallback() {
        val callbacks = object : QuickComposePreview.Callbacks {
            // Choosing the active type just expands. A new Reply or Reply All updates both widgets
            // and expands. Forward stores the type and leaves for the full composer.
            override fun onChooseRecipient(newRecipientType: RecipientType) {
                when (newRecipientType) {
                    recipientType -> checkToExpand()
                    else -> {
                        recipientType = newRecipientType
                        when (newRecipientType) {
                            RecipientType.ReplyAll -> {
                                quickComposePreview.setAsReplyAll()
                                previewInFull.setAsReplyAll()
                                checkToExpand()
                            }
                            RecipientType.Reply -> {
                                quickComposePreview.setAsReply()
                                previewInFull.setAsReply()
                                checkToExpand()
                            }
                            RecipientType.Forward -> navigateToTraditional()
                        }
                    }
                }
            }

            override fun onClickToTraditional() {
                FirebaseEventUtil.logExpandTraditionalReply(recipientType)
                navigateToTraditional()
            }
        }
        quickComposePreview.callbacks = callbacks
        previewInFull.callbacks = callbacks
    }

    private fun generateWebViewController(): WebViewController {
        return WebViewController.generateInstanceForQuickCompose(context, webViewContent)
    }

    /**
     * Back is handled before the input method sees it. While expanded, a key-down collapses the
     * composer and consumes the event.
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && isExpand()) {
            collapse()
            return true
        }
        return super.dispatchKeyEventPreIme(event)
    }

    /**
     * Does nothing when already expanded or when no message is bound. If the body is not loaded
     * yet, expansion is posted after the host reports success.
     */
    private fun checkToExpand() {
        if (isExpand()) return
        boundMessage?.let {
            if (it.body.isContentLoaded) expand()
            else callbacks?.queryFullMessageBody(it) { quickComposePreview.post { expand() } }
        }
    }

    /**
     * Progress is reset to the start so isShowingWebView holds, then the keyboard opens after the
     * focus delay.
     */
    private fun expand() {
        removeView(quickComposePreview)
        addView(quickComposeFull)
        quickComposeFull.progress = 0F
        setKeyboardShow(true)
    }

    /**
     * The sticker picker is hidden and the transition rewound before the views swap. The preview
     * then receives the editor's plain text, or null when there is no content.
     */
    fun collapse() {
        if (stickerHelper?.isAlreadyShowing() == true) stickerHelper?.hide()
        quickComposeFull.transitionToStart()
        removeView(quickComposeFull)
        addView(quickComposePreview)
        if (isWithContent()) {
            webViewController?.getContentText { stringValue: String? ->
                val gson = Gson()
                // The controller returns a JSON-encoded string, so Gson unwraps it. For example, a
                // raw value of "hi" with its quotes becomes hi without them.
                val contentText = gson.fromJson(stringValue, String::class.java)
                quickComposePreview.setPreviewContent(contentText, recipientType)
            }
        } else {
            quickComposePreview.setPreviewContent(null, recipientType)
        }
    }

    /**
     * Works asynchronously: once the HTML is read, the optional follow-up action is attached, the
     * host navigates, and this composer resets.
     */
    internal fun navigateToTraditional(quickToFullAction: QuickToFullAction? = null) {
        generateCompositionInfo { compositionInfo ->
            compositionInfo.quickToFullAction = quickToFullAction
            callbacks?.navigateToTraditional(compositionInfo)
            reset()
        }
    }

    private fun showMoreMenu() {
        // Every item click reports as handled, including ids not matched below.
        val moreMenuItemClickListener =
            PopupMenu.OnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_schedule_send -> startScheduleSend()
                    R.id.action_mail_encryption -> onClickEncryption()
                }
                true
            }
        // The menu is shown only when the host supplies an AccountManager.
        callbacks?.accountManager?.let {
            ComposerMoreMenuHelper(it).showMoreComposeOptions(
                targetView = ivMoreOption,
                onMenuItemClickListener = moreMenuItemClickListener
            )
        }
    }

    private fun startScheduleSend() {
        // Nothing happens when the host has no FragmentManager.
        callbacks?.fragmentManager?.let {
            PickScheduleFragment.newInstance().showWithCheck(it, "")
        }
    }

    private fun triggerQuickTemplate() {
        QuickTemplateUtils.showQuickTemplateDialog(
            context = context,
            onClickQuickTemplate = {
                webViewController?.insertText(it)
            }
        )
    }

    /**
     * Marks the AI tutorial as seen before asking the editor whether its input is usable.
     * findFragment requires this view to sit inside a fragment's view, and the coroutine is tied
     * to that fragment's view lifecycle.
     */
    private fun onClickAIIcon() {
        PreferenceUtilities.setNotShowAIAssistantTutorial()
        webViewController?.hasValidAIInput { hasValidAIInput ->
            val isReplyMode = (recipientType == RecipientType.Reply || recipientType == RecipientType.ReplyAll)
            val parentFragment = findFragment<Fragment>()
            parentFragment.viewLifecycleOwner.lifecycleScope.launch {
                val activity = parentFragment.activity ?: return@launch
                // The AI writer opens through the full composer only when validation returns an
                // init mode; a null result does nothing.
                AIWriterUtil.validateAndGetAIWriterInitMode(activity, hasValidAIInput, isReplyMode)
                    ?.let { navigateToTraditional(QuickToFullAction.AIWriter(it)) }
            }
        }
    }

    /**
     * Toggles between the sticker picker and the keyboard; showing the keyboard hides the picker.
     */
    private fun onClickEmojiIcon() {
        if (stickerHelper?.isAlreadyShowing() == true) {
            setKeyboardShow(true)
        } else {
            stickerHelper?.show()
        }
    }

    private fun chooseAttachment() {
        // Read before the asynchronous composition build; a missing message counts as having no
        // attachment.
        val isWithOriginalAttachment = boundMessage?.isWithAttachment() ?: false
        generateCompositionInfo { compositionInfo ->
            val single = callbacks?.chooseAttachment(isWithOriginalAttachment, compositionInfo)
            // A new pick disposes any pending one. The composer resets only when the host's Single
            // emits true.
            disposableChooseAttachment?.dispose()
            disposableChooseAttachment = single?.subscribe {
                if (it) {
                    FirebaseEventUtil.logAddAttachmentReply(recipientType)
                    reset()
                }
            }
        }
    }

    private fun onClickEncryption() {
        navigateToTraditional(QuickToFullAction.MailEncrypt)
    }

    /**
     * The callback fires only when a message is bound, but reset runs either way, so unbound
     * content is discarded.
     */
    fun getComposeDataThenReset(onCompleteCallback: (ComposeData) -> Unit) {
        generateCompositionInfo { compositionInfo ->
            boundMessage
                ?.let { originMessage ->
                    onCompleteCallback.invoke(
                        ComposeData(compositionInfo, originMessage)
                    )
                }
            reset()
        }
    }

    private fun triggerToSend() {
        callbacks?.triggerToSend()
        FirebaseEventUtil.logQuickReply(recipientType)
    }

    /**
     * With no bound message id, a new-mail CompositionInfo is made whatever recipientType is.
     * Otherwise the type selects reply-all, reply or forward for that id.
     */
    private fun generateCompositionInfo(onCompleteCallback: (CompositionInfo) -> Unit) {
        val messageId = boundMessage?.id
        val compositionInfo = when (messageId) {
            null -> CompositionInfo.generateInstanceForCreate()
            else -> {
                when (recipientType) {
                    RecipientType.ReplyAll -> CompositionInfo.generateInstanceForReplyAll(messageId)
                    RecipientType.Reply -> CompositionInfo.generateInstanceForReply(messageId)
                    RecipientType.Forward -> CompositionInfo.generateInstanceForForward(messageId)
                }
            }
        }
        updateCompositionInfo(compositionInfo, onCompleteCallback)
    }

    private fun updateCompositionInfo(compositionInfo: CompositionInfo, onCompleteCallback: (CompositionInfo) -> Unit) {
        // Read synchronously from the send button before the asynchronous HTML fetch below.
        compositionInfo.isWithUserInput = isWithContent()
        webViewController?.getOriginalHtml { stringValue: String? ->
            val gson = Gson()
            val html = gson.fromJson(stringValue, String::class.java)
            compositionInfo.body = html
            onCompleteCallback.invoke(compositionInfo)
        }
    }

    // 除了正文html，也會傳回純文字正文用於preview
    fun getHtmlAndContentText(onCompleteCallback: (Content) -> Unit) {
        // The result is decoded from JSON into Content, and a null decode falls back to an empty
        // Content.
        webViewController?.getHtmlAndContentText { stringValue: String? ->
            val gson = Gson()
            val content = gson.fromJson(stringValue, Content::class.java)
            onCompleteCallback.invoke(content ?: Content())
        }
    }

    fun setContent(content: Content?) {
        // Null content leaves the send button, preview and editor unchanged.
        if (content == null) return

        // An image-only reply still enables send. For example, empty contentText with HTML
        // containing <img gives true.
        ivSend.isEnabled = content.contentText.isNotEmpty() || content.originalHtml.contains("<img")
        quickComposePreview.setPreviewContent(content.contentText, recipientType)
        // Replace the html once the web view has finished applying its message
        disposableSetContent = subjectApplyMessageFinished
            .filter { it } // ApplyMessageFinished become true
            .take(1) // 確保只收取第一次
            .subscribe { webViewController?.replaceHtml(content.originalHtml) }
    }

    /**
     * Showing hides the picker immediately, then focuses, relays out and opens the keyboard after
     * REQUEST_FOCUS_DELAY (100 ms). Hiding takes effect immediately.
     */
    private fun setKeyboardShow(show: Boolean) {
        if (show) {
            stickerHelper?.hide()
            postDelayed({
                requestWebViewFocusAndLayout()
                WidgetUtil.showKeyboard(webViewContent)
            }, REQUEST_FOCUS_DELAY)
        } else {
            WidgetUtil.hideKeyboard(webViewContent)
        }
    }

    /**
     * Called on confirmed focus loss and at the start of reset.
     */
    private fun hideKeyboardAndSticker() {
        setKeyboardShow(false)
        if (stickerHelper?.isAlreadyShowing() == true) stickerHelper?.hide()
    }

    // To discard content, remove all views and rebuild UI for continuous composing purpose
    fun reset() {
        post { // Make sure that resetting is done after other view process.
            hideKeyboardAndSticker()
            // The old full layout and preview are dropped here, and initViewAndData inflates new
            // ones with a new controller.
            removeAllViews()
            // Pushed before re-init so no setContent filter sees a stale true from the discarded
            // editor.
            subjectApplyMessageFinished.onNext(false)
            initViewAndData()
            disposableChooseAttachment?.dispose()
            disposableChooseAttachment = null
        }
    }

    override fun onDetachedFromWindow() {
        // Drops a pending HTML replacement so it cannot run once the view is off screen.
        disposableSetContent?.dispose()
        disposableSetContent = null
        super.onDetachedFromWindow()
    }

    /**
     * The host supplies managers for the menu and schedule dialog, performs send, navigation and
     * attachment picking, and loads full message bodies. A null manager silently skips its
     * feature.
     */
    interface Callbacks {
        val accountManager: AccountManager?
        val fragmentManager: FragmentManager?
        fun triggerToSend()
        fun navigateToTraditional(compositionInfo: CompositionInfo)
        fun chooseAttachment(
            isShowAttachOriginal: Boolean,
            compositionInfo: CompositionInfo,
        ): Single<Boolean>

        /**
         * checkToExpand posts expansion from onSuccess, so the host may call it from any thread.
         */
        fun queryFullMessageBody(
            message: Message,
            onSuccess: () -> Unit
        )
    }

    /**
     * Returned by getComposeDataThenReset, pairing the built composition with the message it
     * answers.
     */
    class ComposeData(
        val compositionInfo: CompositionInfo,
        val originMessage: Message,
    )

    /**
     * Gson decode target for getHtmlAndContentText.
     */
    class Content(
        var originalHtml: String = "",
        var contentText: String = "",
    ) {
        /**
         * Only the HTML is checked, so text with empty HTML still counts as empty.
         */
        fun isEmpty(): Boolean {
            return originalHtml.isEmpty()
        }
    }

    companion object {
        /**
         * Shared by the focus-loss recheck and the delayed keyboard opening.
         */
        private const val REQUEST_FOCUS_DELAY = 100L
        private const val CLEAR_FOCUS_DELAY = 100L
        /**
         * Milliseconds of key-event silence required before a relayout.
         */
        private const val KEY_EVENT_DEBOUNCE_DURATION = 50L
    }
}
