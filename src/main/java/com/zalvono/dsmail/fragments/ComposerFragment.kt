/*
 * Runs the mail composer screen. It reads a CompositionInfo and an Entry from its arguments and,
 * when a source message is needed, loads it through a loader. It binds the header, the web-view
 * editor, the signature and the attachments only once both the view and that message exist.
 * Toolbar, bottom-bar and dismiss-dialog actions first ask ComposeHelper for a ComposingMessage
 * snapshot. They then pass it to SaveDraftTask or SendDraftTask, which run on a single-thread
 * dispatcher. Sending goes through recipient, size, PGP and attachment checks first. An AI writer
 * mode blocks the editor while ComposeHelper swaps its content.
 */
package com.zalvono.dsmail.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView

import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.AttachmentAdapter
import com.zalvono.dsmail.databinding.FragmentMessageComposerBinding
import com.zalvono.dsmail.databinding.LayoutComposerBottomBarBinding
import com.zalvono.dsmail.ext.getStringByLocale
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.fragments.ai.AIWriterHostFragment
import com.zalvono.dsmail.model.ai.AIWriterInitMode
import com.zalvono.dsmail.model.ai.AIWriterUtil
import com.zalvono.dsmail.model.attachment.AttachmentManager
import com.zalvono.dsmail.model.attachment.data.IfInlineImage
import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.model.composer.AttachmentUploadHelper
import com.zalvono.dsmail.model.composer.ComposeHelper
import com.zalvono.dsmail.model.composer.ComposeUpdateProvider
import com.zalvono.dsmail.model.composer.ComposerMoreMenuHelper
import com.zalvono.dsmail.model.composer.CompositionCallback
import com.zalvono.dsmail.model.composer.IfDraftTask
import com.zalvono.dsmail.model.composer.QuickToFullAction
import com.zalvono.dsmail.model.composer.SaveDraftTask
import com.zalvono.dsmail.model.composer.SendDraftTask
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.dsmail.model.data.CompositionInfo
import com.zalvono.dsmail.model.data.DraftType
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.editor.WebViewController
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.loader.ComposerMessageLoader
import com.zalvono.dsmail.model.loader.LoaderCommon
import com.zalvono.dsmail.model.pgp.PgpManager
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.runtime.DataSetManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.net.request.ApiDraft
import com.zalvono.dsmail.providers.QuickTemplateUtils
import com.zalvono.dsmail.providers.SignatureUtils
import com.zalvono.dsmail.providers.attachment.AttachmentUtils
import com.zalvono.dsmail.providers.mailbox.MailboxUtils
import com.zalvono.dsmail.repository.AIRepository
import com.zalvono.dsmail.util.WidgetUtil
import com.zalvono.dsmail.util.alert.ComposerAlertUtil
import com.zalvono.dsmail.util.alert.DraftAlertUtil
import com.zalvono.dsmail.widget.composer.ComposerDragLayer
import com.zalvono.dsmail.widget.composer.ComposerHeaderView
import com.zalvono.dsmail.widget.messageview.MessageWebView
import com.zalvono.dsmail.widget.messageview.SynoWebView
import com.zalvono.dsmail.widget.sticker.StickerHelper
import com.zalvono.sylibx.switchaccount.webapi.extension.require

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.SingleSubject

import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors

import javax.inject.Inject

import kotlin.math.max
import kotlin.properties.Delegates

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import org.jsoup.Jsoup

/**
 * Acts as the callback object for its own collaborators. It is passed as the provider and callback
 * to AttachmentUploadHelper and to both draft tasks. The schedule picker and the AI writer report
 * back through the other two interfaces.
 */
class ComposerFragment : BaseProgressFragment(), ComposeUpdateProvider, CompositionCallback,
        AttachmentUploadHelper.Callback,
        PickScheduleFragment.Callback, AIWriterHostFragment.Callback {

    //region for AI
    private var mIsInAIMode: Boolean = false // check if in AI Writting Mode when non-confirmed.
    /**
     * Set to true when a highlighted AI suggestion is shown. Cleared when AI mode finishes or the
     * view is recreated. While true, the dismiss dialog uses the AI leave title and is offered
     * even for an untouched empty composition.
     */
    private var mHasUnsavedAIResult = false
    /**
     * Written only by finishAI, with the instruction the AI writer last used.
     */
    var mAIInstruction: String = "" // AI Writer Instruction
    /**
     * A pending AI start mode, set in onCreate from the TryAI entry or an AIWriter quick action.
     * doInitialAIWork applies it once the editor has finished loading and then clears it, so it
     * takes effect only once.
     */
    private var mAIWriterInitMode: AIWriterInitMode? = null
    //endregion

    // first OriginalComposingMessage, and then update the CurrentComposingMessage until updateComposingMessage call
    private var mOriginalComposingMessage = ComposingMessage()
    /**
     * Refreshed by getComposingMessage before sending, dismissing and entering AI mode.
     * hasUserModify compares it with the baseline snapshot that onWebViewFinished stores in
     * mOriginalComposingMessage.
     */
    private var mCurrentComposingMessage = ComposingMessage()

    /**
     * View-scoped: subscribed in onViewCreated and disposed in onDestroyView.
     */
    private var mDisposableCursorPosition: Disposable? = null
    /**
     * Replaced on every tap of the attachment button and disposed in onDestroyView.
     */
    private var mDisposableChooseAttachment: Disposable? = null
    /**
     * Holds the wait on mReadyToExtraAttachmentCompletable before shared URIs are uploaded.
     * Disposed with the view.
     */
    private var mDisposableInitialUploadAttachment: Disposable? = null
    /**
     * Fragment-scoped, like mDisposableContactPermRequest: both are created in onCreate and
     * disposed in onDestroy.
     */
    private var mDisposableInitialChooseAttachment: Disposable? = null
    private var mDisposableContactPermRequest: Disposable? = null
    private var mDisposableSaveAttachment: Disposable? = null
    /**
     * These three subscribe to the adapter and the manager, which are created in onCreate. They
     * are therefore disposed in onDestroy rather than with the view.
     */
    private var mDisposableShowImagePager: Disposable? = null
    /**
     * These two are rebound each time an image pager opens. The previous subscription is disposed
     * first.
     */
    private var mDisposableOnImageDownloaded: Disposable? = null
    private var mDisposableOnSaveImageWithoutFile: Disposable? = null
    private var mDisposableAttachmentChanged: Disposable? = null
    private var mDisposableOnSenderChange: Disposable? = null
    private var mDisposableOnAllStickerList: Disposable? = null
    private var mDisposableOnStickerShow: Disposable? = null

    /**
     * Completes only after the contact-permission subject and then the attachment-init subject
     * have both completed. concatArray subscribes to them in order. The initial attachment chooser
     * and the initial URI upload wait on this, so they start after contacts are loaded and the
     * existing attachments are bound.
     */
    private lateinit var mReadyToExtraAttachmentCompletable: Completable

    /**
     * Delegates.notNull throws if either value is read before onAttach sets it. Both are
     * subtracted from the AI bottom-sheet height to compute the padding.
     */
    private var bottomSheetElevation: Int by Delegates.notNull()
    private var bottomSheetRadius: Int by Delegates.notNull()

    @Inject
    lateinit var mDataSetManager: DataSetManager
    @Inject
    lateinit var mCacheManager: CacheManager
    @Inject
    lateinit var mContactManager: ContactManager
    @Inject
    lateinit var mAccountManager: AccountManager
    @Inject
    lateinit var mPgpManager: PgpManager

    /**
     * mStatus is created in onCreate. The controller and the helper are created in onViewCreated.
     * Code that reaches either of those two before the view exists throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mStatus: Status
    internal lateinit var mWebViewController: WebViewController
    internal lateinit var mComposeHelper: ComposeHelper

    /**
     * Set in setContentView and nulled in onDestroyView. The contentViewBinding getter throws
     * through checkNotNull while it is null, so every view getter below is valid only between
     * those two points. getComposerDragLayerIfExist is the null-tolerant way in.
     */
    private var mContentViewBinding: FragmentMessageComposerBinding? = null
    private val contentViewBinding: FragmentMessageComposerBinding
        get() = checkNotNull(mContentViewBinding)

    /**
     * A Handler built with no Looper argument uses the looper of the thread that creates the
     * fragment. Scroll work posted here runs on that thread.
     */
    private val mHandler = Handler()
    /**
     * Emits at most once. The first onSuccess in triggerToBindDataView wins, and later calls after
     * a view rebuild are ignored. onDestroy ends it with a CancellationException if it was never
     * set, so subscribers of getDisplayMessageInfo do not wait forever.
     */
    private val mSubjectDisplayMessageInfo = SingleSubject.create<DisplayMessageInfo>()
    /**
     * Completed when the device contacts finish loading on a fresh start, or immediately when
     * state is restored.
     */
    private val mContactPermRequestCompletable: CompletableSubject = CompletableSubject.create()

    /**
     * Falls back to an undefined instance until the subject has a value. The isUndefined checks in
     * discardDraft and getComposingMessageWithoutContent depend on this fallback.
     */
    val mDisplayMessageInfo: DisplayMessageInfo
        get() = mSubjectDisplayMessageInfo.value ?: DisplayMessageInfo.generateUndefined()

    /**
     * Null until the loader delivers the message. Set to an empty Message right away when the
     * composition has no source message. triggerToBindDataView does nothing while it is null.
     */
    private var mOriginMessage: Message? = null
    private lateinit var mCompositionInfo: CompositionInfo
    private var mCallbacks: Callbacks? = null
    private lateinit var mStickerHelper: StickerHelper
    /**
     * Sets, so each action or attachment type is logged at most once per save or send. Every
     * access goes through a synchronized block on the set itself.
     */
    private val mComposeActionSet = HashSet<FireBaseEvent.ComposeMessageAction>()
    private val mAttachmentTypeSet = HashSet<FireBaseEvent.AttachmentType>()
    private var mEntryValue: Entry? = null
    /**
     * Taken from LoaderCommon on each onResume and destroyed in onPause.
     */
    private var mStickerLoaderId: Int = 0
    private lateinit var mAttachmentHelper: AttachmentUploadHelper
    private lateinit var mAttachmentAdapter: AttachmentAdapter
    private lateinit var mAttachmentManager: AttachmentManager
    /**
     * Computed once in onCreate. It is false when no context is available.
     */
    private var mIsInShareMailbox: Boolean = false
    private var mIsViewCreated = false
    private var mIsMessageLoaded = false
    /**
     * Becomes true only after the editor finishes loading and the baseline snapshot is stored.
     * Until then triggerToDismiss returns immediately, so back and navigation presses do nothing.
     */
    private var mWebViewFinishInit = false

    private val toolbar: Toolbar
        get() = contentViewBinding.toolbar
    private val composerDragLayer: ComposerDragLayer
        get() = contentViewBinding.composerDragLayer
    private val messageScroller: ScrollView
        get() = composerDragLayer.scrollView
    private val messageWebView: MessageWebView
        get() = composerDragLayer.messageView
    private val webViewContent: SynoWebView
        get() = messageWebView.webViewContent
    internal val composerHeaderView: ComposerHeaderView
        get() = composerDragLayer.composerHeaderView
    private val composerFooterView: View
        get() = composerDragLayer.composerFooterView
    private val composerBottomBar: LayoutComposerBottomBarBinding
        get() = contentViewBinding.composerBottomBar
    private val aiButton: AppCompatImageView
        get() = composerBottomBar.aiBtn
    private val stickerButton: AppCompatImageView
        get() = composerBottomBar.stickerBtn
    private val attachmentButton: AppCompatImageView
        get() = composerBottomBar.attachmentBtn
    private val quickTemplateButton: AppCompatImageView
        get() = composerBottomBar.quickTemplateBtn
    private val composerRootLayout: LinearLayout
        get() = contentViewBinding.composerRootLayout

    private fun getComposerDragLayerIfExist(): ComposerDragLayer? {
        return mContentViewBinding?.composerDragLayer
    }

    /**
     * Loads the source message. Only the first non-null delivery is applied.
     */
    private val mLoaderCallbacks = object : LoaderManager.LoaderCallbacks<Message> {

        override fun onCreateLoader(loaderId: Int, args: Bundle?): Loader<Message> {
            // triggerToLoadMessage always passes a bundle, so a null here means the loader was
            // started some other way.
            if (args == null) {
                throw IllegalArgumentException("onCreateLoader args == null")
            }

            val activity = this@ComposerFragment.activity.require()

            val messageId = args.getLong(LOADER_ARGUMENT_KEY__MESSAGE_ID)
            return ComposerMessageLoader(activity, mDataSetManager, messageId)
        }

        override fun onLoadFinished(loader: Loader<Message>, message: Message?) {
            if (message == null) {
                return
            }
            // Guards against later deliveries, for example after the loader reloads. Those would
            // otherwise overwrite mOriginMessage and rebind the editor over what the user has
            // typed.
            if (!mIsMessageLoaded) {
                // When the body was never downloaded, an alert is shown; its callback runs the
                // dismiss flow.
                if (!message.body.isContentLoaded) {
                    ComposerAlertUtil.showAlertWithoutContent(this@ComposerFragment.activity) { triggerToDismiss() }
                }

                // Cached PGP-decrypted text for this message id replaces pgpText, so the editor
                // shows the decrypted content.
                val pgpDecryptedContent = mDataSetManager.getCachedDecryptedContent(message.id)
                if (pgpDecryptedContent != null) {
                    message.body.pgpText = pgpDecryptedContent
                }

                mOriginMessage = message
                mIsMessageLoaded = true

                mAttachmentHelper.setAttachmentFolderName()

                // One of the two places binding can start; the other is onViewCreated. Whichever
                // of message arrival and view creation happens second actually binds.
                triggerToBindDataView()
            }
        }

        override fun onLoaderReset(loader: Loader<Message>) {}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement Callbacks, because finishComposition reports through
        // it. Otherwise a ClassCastException is thrown at attach time.
        if (context !is Callbacks) {
            throw ClassCastException("$context must implement ${Callbacks::class.java}")
        }
        mCallbacks = context
        bottomSheetElevation = context.resources.getDimensionPixelOffset(R.dimen.bottom_sheet_elevation)
        bottomSheetRadius = context.resources.getDimensionPixelOffset(R.dimen.top_rounded_radius)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment instance is retained across configuration changes. Fields, subscriptions
        // and the composition state created in onCreate survive while only the view is rebuilt.
        retainInstance = true

        // Delayed so the activity content view exists before the sticker picker is attached to it.
        view?.postDelayed({ updateSticker() }, DELAY_UPDATE_STICKER)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to a plain create composition when no bundle was passed.
        mCompositionInfo = arguments?.getBundle(FRAGMENT_ARGUMENT_KEY__COMPOSITION_INFO)?.let {
            CompositionInfo.fromBundle(it)
        } ?: run {
            CompositionInfo.generateInstanceForCreate()
        }

        // The initial encryption and signature flags come from the composition. The user can later
        // toggle them in setEncryption.
        mStatus = Status(mCompositionInfo.isEnableEncryption, mCompositionInfo.isEnableSignature)
        // This must run before checkExtraMenuAction and updateByCompositionInfo subscribe to it.
        mReadyToExtraAttachmentCompletable = Completable.concatArray(mContactPermRequestCompletable,
                mStatus.attachmentInitCompletable)

        // The as? cast yields null when the argument is missing. A null entry skips send-entry
        // logging and isFromShare returns false.
        mEntryValue = arguments?.getSerializable(FRAGMENT_ARGUMENT_KEY__ENTRY_VALUE).let { it as? Entry }

        mIsInShareMailbox = context?.let {
            MailboxUtils.isShareMailbox(it, mCompositionInfo.currentMailboxId)
        } ?: false

        val activity = requireActivity()

        mAttachmentManager = AttachmentManager()
        mAttachmentHelper = AttachmentUploadHelper(activity, this,
                mAttachmentManager, mCompositionInfo.isModeReplyOrReplyAll, this)

        // With a source message, binding waits for the loader. Without one, an empty Message is
        // set now, and onViewCreated does the binding.
        if (mCompositionInfo.isWithMessage) {
            triggerToLoadMessage(mCompositionInfo.messageId)
        } else {
            mOriginMessage = Message()
            mAttachmentHelper.setAttachmentFolderName()
        }

        // The adapter subscriptions are made here, not with the view, because the adapter and the
        // manager live as long as the fragment.
        mAttachmentAdapter = AttachmentAdapter(activity, mAttachmentManager, true).also {
            subscribeShowImagePager(it)
            subscribeSaveAttachment(it)
            subscribeAttachmentChanged(mAttachmentManager)
        }
        // Done only on the first creation. Contacts are loaded, and the one-off AI entry and
        // quick-to-full action are read. On restore the permission subject is completed at once,
        // so the attachment waits are not blocked.
        if (savedInstanceState == null) {
            mDisposableContactPermRequest = mContactManager.loadFromDevice(activity)
                    .subscribe {
                        mContactPermRequestCompletable.onComplete()
                    }

            checkTryAIEntry()
            checkExtraMenuAction()
        } else {
            mContactPermRequestCompletable.onComplete()
        }

        // The composer menu lives on its own toolbar through ensureMenu, not in the activity
        // options menu.
        setHasOptionsMenu(false)
    }

    private fun checkTryAIEntry() {
        if (mEntryValue == Entry.TryAI)
            mAIWriterInitMode = AIWriterInitMode.AI_ASSISTANT_PROMPT
    }

    private fun checkExtraMenuAction() {
        // AIWriter only records the mode for doInitialAIWork. MailEncrypt opens the encryption
        // dialog right away. Attachment waits for readiness and then also records the attachment
        // type.
        val quickToFullAction = mCompositionInfo.quickToFullAction ?: return
        if (quickToFullAction is QuickToFullAction.Attachment) {
            // choose attachment after request contact permission
            mDisposableInitialChooseAttachment = mReadyToExtraAttachmentCompletable.subscribe {
                val source = quickToFullAction.source
                mAttachmentHelper.chooseAttachment(source)
                recordAttachmentType(source.firebaseArg)
            }
        } else if (quickToFullAction is QuickToFullAction.MailEncrypt) {
            setEncryption()
        } else if (quickToFullAction is QuickToFullAction.AIWriter) {
            mAIWriterInitMode = quickToFullAction.aiWriterInitMode
        }
    }

    private fun subscribeShowImagePager(attachmentAdapter: AttachmentAdapter) {
        // Each tap on an image attachment becomes pager info and opens ShowImageFragment.
        mDisposableShowImagePager = attachmentAdapter.observableShowImagePager
                .map { ifBaseAttachment ->
                    mAttachmentManager.getImagePagerInfo(false, ifBaseAttachment)
                }
                .subscribe { info -> showImagePager(info) }
    }

    private fun subscribeSaveAttachment(attachmentAdapter: AttachmentAdapter) {
        // The adapter's save action copies the attachment into the download folder.
        mDisposableSaveAttachment = attachmentAdapter.observableSaveAttachment
                .subscribe { attachment -> mCacheManager.copyAttachmentToDownloadFolder(attachment, activity) }
    }

    private fun subscribeAttachmentChanged(attachmentManager: AttachmentManager) {
        // Each emission carries the attachment count. The count badge and the list are refreshed
        // before scrolling.
        mDisposableAttachmentChanged = attachmentManager.observableAttachmentChanged
                .subscribe { size ->
                    getComposerDragLayerIfExist()?.messageView?.setAttachmentCount(size)
                    mAttachmentAdapter.notifyDataSetChanged()

                    // After initialisation the scroll goes to the last item: a count of 3 scrolls
                    // to position 2, and a count of 0 to position 0. Before initialisation it
                    // stays at position 0.
                    val scrollPos = if (mStatus.isAttachmentFinishInit) {
                        if (size > 0) size - 1 else 0
                    } else {
                        0  //Stay at header, if the attachment initialization is not finish.
                    }

                    // Posted so the scroll runs after the adapter change has been laid out.
                    mHandler.post { scrollToAttachmentWithPosition(scrollPos) }
                }
    }

    override fun setupFragmentComponent() {
        userFragmentComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates only the page layout. onViewCreated then inflates the real binding and hands it
        // to the base class through setContentView.
        return inflater.inflate(R.layout.fragment_message_composer_page, container, false)
    }

    private fun setContentView() {
        mContentViewBinding = FragmentMessageComposerBinding.inflate(LayoutInflater.from(activity))
        setContentView(contentViewBinding.root)
        mIsViewCreated = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first, because every view getter used below needs the binding.
        setContentView()

        // The controller must exist before ComposeHelper, the cursor subscription and
        // triggerToBindDataView, which all use it. Its focus listener reads mStickerHelper, which
        // initSticker assigns a few lines below.
        mWebViewController = generateWebViewController()
        mComposeHelper = ComposeHelper(mWebViewController, mAttachmentManager)

        // Cursor moves are observed on the main thread and handed to CursorPositionListener.
        mDisposableCursorPosition = mWebViewController.observableCursorPosition
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CursorPositionListener(requireContext(), this)::invoke)

        messageWebView.setAttachmentAdapter(mAttachmentAdapter)

        ensureMenu()

        setupButtons()

        composerHeaderView.setCandidateManager(mContactManager)

        toolbar.setNavigationOnClickListener { triggerToDismiss() }

        // The second point where binding can start. It does nothing if the loader has not
        // delivered the message yet.
        triggerToBindDataView()
        initSticker()

        // after recreation, leave AI mode and dismiss the AI writer
        if (savedInstanceState != null) {
            // A restored view starts outside AI mode, and any AI writer sheet left in the child
            // fragment manager is dismissed.
            resetAIWriterUIState()
        }
    }

    private fun setupButtons() {
        // Shown only when AIRepository allows AI. A tap also marks the AI tutorial as not to be
        // shown again.
        aiButton.setVisibleOrGone(AIRepository.canUseAI())
        aiButton.setOnClickListener {
            PreferenceUtilities.setNotShowAIAssistantTutorial()
            tryToInitAIMode()
        }

        stickerButton.setOnClickListener {
            toggleInputMode() // Switch between keyboard and sticker picker
        }

        quickTemplateButton.setOnClickListener {
            triggerQuickTemplate()
        }

        attachmentButton.setOnClickListener {
            // The callback records an attachment compose action.
            mDisposableChooseAttachment = mAttachmentHelper.chooseAttachment {
                recordAttachmentAction()
            }
        }
    }

    private fun generateWebViewController(): WebViewController {
        return WebViewController.generateInstanceForEditor(activity, webViewContent).apply {
            setOnWebViewFocusChanged { _, hasFocus ->
                mStickerHelper.apply { if (isAlreadyShowing() && !hasFocus) hide() }
                updateBottomBarState()
            }
        }
    }

    private fun updateBottomBarState() {
        // Stickers and quick templates both insert into the editor, so their buttons are enabled
        // only while the web view has focus.
        mWebViewController.isWebViewFocused.also {
            stickerButton.isEnabled = it
            quickTemplateButton.isEnabled = it
        }
    }

    private fun initSticker() {
        val ctx = requireContext()
        mStickerHelper = StickerHelper(ctx, contentViewBinding.stickerPicker, object: StickerHelper.Callback {
            override fun onClickSticker(sticker: Sticker) {
                // The sticker goes into the editor first. The attachment that insertion returns is
                // then uploaded by its string form.
                val stickerIfBaseAttachment = mWebViewController.insertSticker(sticker)
                mAttachmentManager.uploadSticker(sticker, stickerIfBaseAttachment.toString())

                recordComposeAction(FireBaseEvent.ComposeMessageAction.STICKER)
            }

            override fun setKeyboardShow(show: Boolean) {
                WidgetUtil.setKeyboardShow(show, webViewContent)
            }

            override fun triggerDelete() {
                WidgetUtil.triggerKeyEvent(webViewContent, KeyEvent.KEYCODE_DEL)
            }
        })
        // Empty sticker lists are dropped, so the manager keeps the last non-empty list.
        mDisposableOnAllStickerList = mStickerHelper.observableOnAllStickerList
                .filter { it.isNotEmpty() }
                .subscribe { mAttachmentManager.setAllStickerList(it) }
        // Showing the picker moves focus back to the web view, so later sticker inserts reach the
        // editor. The button's activated state mirrors whether the picker is visible.
        mDisposableOnStickerShow = mStickerHelper.observableOnShow.subscribe {
            if (it) mWebViewController.webView.requestFocus()
            stickerButton.isActivated = it
        }
    }

    /**
     * Clears both AI flags. The composer bottom bar is not toggled back here.
     */
    private fun resetAIWriterUIState() {
        // if it is in AI mode previously and triggers recreation, move back to the normal state.
        mIsInAIMode = false
        mHasUnsavedAIResult = false
        childFragmentManager.fragments
                .filterIsInstance<AIWriterHostFragment>()
                .firstOrNull()?.dismiss()
    }


    // attach the sticker picker to the activity's content view
    private fun updateSticker() {
        // Either missing view makes this a silent no-op, which can happen when the delayed post
        // runs after detach.
        val activity = activity ?: return
        val ctxView = activity.findViewById<View>(android.R.id.content) ?: return
        mStickerHelper.onAttachToActivity(ctxView)
    }

    fun checkAutoScroll(cursorTopInContentView: Int, cursorHeight: Int) {
        // Converts the cursor position to scroller coordinates. getDrawingRect gives the visible
        // window, top equal to scrollY. Example: webViewContent.top 400 and cursorTop 300 give
        // 700. With scrollY 800, 700 is at or above the top, so it scrolls up to 700. With scrollY
        // 0 and height 600, a 40-pixel cursor ends at 740, past the bottom. It then scrolls to 700
        // − 600 + 40 = 140, which leaves the cursor's bottom at the visible edge.
        val cursorTopInScroller = webViewContent.top + cursorTopInContentView
        val displayRect = Rect()
        messageScroller.getDrawingRect(displayRect)
        // keep the cursor inside the visible area
        if (cursorTopInScroller <= displayRect.top) {
            scrollMessageTo(cursorTopInScroller)
        } else if (cursorTopInScroller + cursorHeight >= displayRect.bottom) {
            // The height is read when the delayed block runs, not when it is posted.
            mHandler.postDelayed({
                scrollMessageTo(cursorTopInScroller - messageScroller.height + cursorHeight)
            }, DELAY_WAITING_SCROLLVIEW)
        }
    }

    /**
     * Scoped to the activity. It is null once detached, and then every loader call through it is
     * skipped.
     */
    private val supportLoaderManager: LoaderManager?
        get() = activity?.let{ LoaderManager.getInstance(it) }

    override fun onResume() {
        super.onResume()

        // The sticker loader runs only between onResume and onPause. A fresh id is taken each
        // time.
        mStickerLoaderId = LoaderCommon.getStickerLoaderId()
        supportLoaderManager?.initLoader(mStickerLoaderId, null, mStickerHelper.loaderCallback)
    }

    override fun onPause() {
        supportLoaderManager?.destroyLoader(mStickerLoaderId)
        super.onPause()
    }

    override fun onDestroyView() {
        // Cleared first, so delayed scroll and focus posts that run later return early instead of
        // touching a released binding.
        mIsViewCreated = false

        mStickerHelper.onDetachFromActivity()

        mDisposableInitialUploadAttachment?.dispose()
        mDisposableInitialUploadAttachment = null
        mDisposableChooseAttachment?.dispose()
        mDisposableChooseAttachment = null
        mDisposableCursorPosition?.dispose()
        mDisposableCursorPosition = null
        mDisposableOnSenderChange?.dispose()
        mDisposableOnSenderChange = null
        mDisposableOnAllStickerList?.dispose()
        mDisposableOnAllStickerList = null
        mDisposableOnStickerShow?.dispose()
        mDisposableOnStickerShow = null
        mDisposableOnImageDownloaded?.dispose()
        mDisposableOnImageDownloaded = null
        mDisposableOnSaveImageWithoutFile?.dispose()
        mDisposableOnSaveImageWithoutFile = null
        // The binding is nulled last, after every view-bound subscription has been disposed.
        mContentViewBinding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Releases PGP resources before the remaining fragment-scoped subscriptions are disposed.
        mPgpManager.release()

        // Ends a subject that was never set, so waiting consumers fail instead of hanging.
        if (mSubjectDisplayMessageInfo.value == null) {
            mSubjectDisplayMessageInfo.onError(CancellationException())
        }

        // The message loader is fragment-scoped and is destroyed only here, not in onPause like
        // the sticker loader.
        supportLoaderManager?.destroyLoader(LOADER_ID__LOAD_MESSAGE)
        mDisposableContactPermRequest?.dispose()
        mDisposableContactPermRequest = null
        mDisposableInitialChooseAttachment?.dispose()
        mDisposableInitialChooseAttachment = null
        mDisposableShowImagePager?.dispose()
        mDisposableShowImagePager = null
        mDisposableSaveAttachment?.dispose()
        mDisposableSaveAttachment = null
        mDisposableAttachmentChanged?.dispose()
        mDisposableAttachmentChanged = null
        super.onDestroy()
    }

    override fun onDetach() {
        // Cleared so finishComposition cannot reach a detached host.
        mCallbacks = null
        super.onDetach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the photo and file request codes are handled. The result is passed to the upload
        // helper with the current sender address, which is empty when the sender token has none.
        // The compose action is recorded only for RESULT_OK.
        if (requestCode == ACTIVITY_REQUEST_CODE_TAKE_PHOTO || requestCode == ACTIVITY_REQUEST_CODE_CHOOSE_FILE) {
            mAttachmentHelper.handleActivityResult(activity, resultCode, data, fromMail)

            if (resultCode == Activity.RESULT_OK) {
                recordComposeAction(FireBaseEvent.ComposeMessageAction.ATTACHMENT)
            }
        }
    }

    /**
     * @return true: if the event is consumed by this class.
     */
    fun onBackPressed(): Boolean {
        // Always reports the event as consumed. The first press closes the sticker picker;
        // otherwise the dismiss flow starts, which does nothing before the editor finishes
        // loading.
        if (mStickerHelper.isAlreadyShowing()) {
            mStickerHelper.hide()
        } else {
            triggerToDismiss()
        }
        return true
    }

    override fun finishComposition() {
        // Temp and link attachments are cleared only when a context is available. The host is told
        // either way.
        context?.let {
            AttachmentUtils.clearTempAttachment(it)
            AttachmentUtils.clearLinkAttachment(it)
        }
        mCallbacks?.onFinishComposition()
    }

    private fun buildAllRecipient() {
        // Run before the send and dismiss paths read the recipients from the header.
        composerHeaderView.clearEditFocus()
    }

    private fun ensureMenu() {
        // Inflates the composer menu straight into the toolbar and routes clicks through the same
        // handler the More menu uses.
        val menu = toolbar.menu
        val inflater = MenuInflater(activity)
        internalOnCreateOptionsMenu(menu, inflater)

        toolbar.setOnMenuItemClickListener { item -> internalOnOptionsItemSelected(item) }
    }

    private fun invalidateToolbarMenu() {
        // Does nothing without a view. Otherwise it only re-registers the click listener on the
        // toolbar.
        if (!mIsViewCreated) {
            return
        }

        toolbar.setOnMenuItemClickListener { item -> internalOnOptionsItemSelected(item) }
    }

    private fun internalOnCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.mail_composer, menu)
    }

    private fun internalOnOptionsItemSelected(item: MenuItem): Boolean {
        // Every click is reported as handled, including ids not listed here.
        when (item.itemId) {
            // Send button
            R.id.action_send -> {
                // An immediate send passes the checks and then enters the status chain at
                // CHECK_PGP with no schedule time.
                checkBeforeSend(false) {
                    sendMailProcess(SendMailStatus.CHECK_PGP, ApiDraft.NO_SCHEDULE_TIME)
                }
            }

            R.id.action_schedule_send -> {
                // A scheduled send passes the same checks, with PGP also rejected. The picker then
                // calls back onScheduleSend, which enters the same chain.
                checkBeforeSend(true) {
                    PickScheduleFragment.newInstance().showWithCheck(childFragmentManager, "")
                }
            }

            R.id.action_mail_encryption -> {
                setEncryption()
            }

            R.id.more_option -> {
                showMoreOptionsMenu()
            }
        }
        return true
    }

    private fun toggleInputMode() {
        // A second tap hides the picker and brings the keyboard back to the editor.
        if (mStickerHelper.isAlreadyShowing()) {
            mStickerHelper.hide()
            WidgetUtil.showKeyboard(webViewContent)
        } else {
            mStickerHelper.show()
        }
    }

    private fun showMoreOptionsMenu() {
        // The popup anchors to the toolbar's More item. Nothing is shown when the item is not
        // found.
        val moreOptionItem = toolbar.findViewById<View>(R.id.more_option)
                ?: return

        ComposerMoreMenuHelper(mAccountManager).showMoreComposeOptions(moreOptionItem) { item -> internalOnOptionsItemSelected(item) }
    }

    private fun triggerQuickTemplate() {
        val activity = activity ?: return
        // The picked template text is inserted into the editor, and a quick-template action is
        // recorded.
        QuickTemplateUtils.showQuickTemplateDialog(activity) {
            text-> mWebViewController.insertText(text)
            recordComposeAction(FireBaseEvent.ComposeMessageAction.QUICK_TEMPLATE)
        }
    }

    private fun setEncryption() {
        // Array positions match CHOICE_ENCRYPT and CHOICE_SIGN, so the click index maps straight
        // to a toggle.
        val itemArray = arrayOfNulls<CharSequence>(2)
        itemArray[CHOICE_ENCRYPT] = resources.getString(R.string.pgp_encrypt)
        itemArray[CHOICE_SIGN] = resources.getString(R.string.pgp_sign)

        val checkedArray = booleanArrayOf(mStatus.isEnableEncryption, mStatus.isEnableSignature)

        // The labels above are read before this check. The dialog needs an attached activity.
        val activity = activity ?: return

        val dialog = AlertDialog.Builder(activity).setTitle(resources.getString(R.string.mail_encryption))
                .setPositiveButton(resources.getString(R.string.str_ok), null)
                .setMultiChoiceItems(itemArray, checkedArray) { _, which, _ ->
                    when (which) {
                        // Every check change toggles Status at once. OK only closes the dialog, so
                        // there is no cancel that undoes a toggle.
                        CHOICE_ENCRYPT -> mStatus.toggleEnableEncryption()
                        CHOICE_SIGN -> mStatus.toggleEnableSignature()
                    }
                }.create()
        dialog.show()
    }

    private fun triggerToLoadMessage(messageId: Long) {
        // The id travels in the bundle that onCreateLoader requires.
        val bundle = Bundle().apply {
            putLong(LOADER_ARGUMENT_KEY__MESSAGE_ID, messageId)
        }

        // initLoader reuses a loader that already exists under this id instead of starting a new
        // load.
        supportLoaderManager?.initLoader(LOADER_ID__LOAD_MESSAGE, bundle, mLoaderCallbacks)
    }

    private fun triggerToBindDataView() {
        // Called from both onLoadFinished and onViewCreated. It binds only when the message and
        // the view both exist.
        val message = mOriginMessage ?: return

        if (mIsViewCreated) {
            val displayMessageInfo = DisplayMessageInfo.generateInstanceForComposition(mCompositionInfo, message)
            // After a view rebuild this is called again. The subject keeps its first value, and
            // header and editor are rebound from that value.
            mSubjectDisplayMessageInfo.onSuccess(displayMessageInfo)

            applyHeader()
            applyMessage()

            // Swaps the base class's progress display for the composer content.
            setContentShown(true)
        }
    }

    private fun applyMessage() {
        mWebViewController.setMessage(mDisplayMessageInfo, object : WebViewController.EventListener {
            // The signature and the post-load work wait until the editor has the message applied.
            override fun onApplyMessageFinished() {
                setupSignature()
                onWebViewFinished()
            }

            override fun onListInlineImages(inlineImageList: List<IfInlineImage>) {
                // Inline images already downloaded are pointed at their local copies in the
                // editor.
                mAttachmentManager.setInlineImageList(inlineImageList, InlineImageDownloadedListener(this@ComposerFragment))
                val downloadedInlineImageMap = mAttachmentManager.downloadedInlineImageMap
                mWebViewController.changeAllDownloadedInlineImageToLocalUrl(downloadedInlineImageMap)

                val withExternalInlineImage = inlineImageList.any { !it.isInternal }
                // Remote images load without asking whenever any inline image is not internal.
                if (withExternalInlineImage) {
                    loadRemoteImages()
                }
            }
        })

        val messageId = mDisplayMessageInfo.originalMessageId

        // Touches the cached folder for the source message, then loads its attachments into the
        // manager for the current sender.
        mCacheManager.touchMessageFolder(messageId)
        mAttachmentManager.swapContent(messageId, mDisplayMessageInfo.attachmentList, fromMail)

        // Marks attachment init done, which releases the attachment waits.
        applyAttachment()
    }

    private fun applyHeader() {
        applySender()
        applyRecipients()

        composerHeaderView.subject = mDisplayMessageInfo.subject.orEmpty()
    }

    private fun applySender() {
        val accountList = mAccountManager.smtpAccountList
        // The sender is picked from the SMTP account list using the display info.
        val fromAccount = mDisplayMessageInfo.decideFromAccount(accountList)
        composerHeaderView.setFromAdapter(accountList, fromAccount)
    }

    private fun applyRecipients() {
        composerHeaderView.setDisplayEmailAddressListener(object : ComposerHeaderView.DisplayEmailAddressListener {
            override fun onDisplayEmailAddress(address: EmailAddress) {
                val fm = fragmentManager ?: return
                ContactBrowsingFragment.newInstanceForBrowsing(address).showWithCheck(fm, "")
            }
        })
        // For mail merge the recipient list is shown but cannot be edited, and
        // getComposingMessageWithoutContent leaves it out of the snapshot.
        composerHeaderView.setRecipients(mDisplayMessageInfo.getRecipientSource())
        if (mDisplayMessageInfo.isMailMerge) {
            composerHeaderView.disableRecipients()
        }
    }

    private fun setupSignature() {
        // Drafts keep the signature they already contain, and every other mode gets one now. With
        // the WEB signature type, each sender change reapplies it; that subscription is disposed
        // with the view.
        val signatureType = SignatureUtils.querySignatureType()

        if (!mDisplayMessageInfo.isForDraft) {
            setSignature()
        }

        if (signatureType == SignatureUtils.SignatureType.WEB) {
            mDisposableOnSenderChange = composerHeaderView.getObservableOnSenderChange().subscribe { setSignature() }
        }
    }

    private fun setSignature() {
        // Editing a draft uses the draft type of the loaded message; other modes derive it from
        // the composition mode. withQuote is true only for REPLY or FORWARD: a reply gets the
        // quoted form of the sender's signature, while a new mail does not.
        val draftType = if (mCompositionInfo.isModeDraft) {
            mOriginMessage?.draftType
        } else {
            DraftType.fromCompositionType(mCompositionInfo.mode)
        }
        val withQuote = (draftType == DraftType.REPLY) || (draftType == DraftType.FORWARD)
        val signature = SignatureUtils.getSignature(composerHeaderView.fromAccount, withQuote)
        mWebViewController.setSignature(signature)
    }

    private fun onWebViewFinished() {
        // Delayed so the header and editor have been laid out before the first scroll and focus.
        mHandler.postDelayed({ setupInitialScrollAndFocus() }, DELAY_INITIAL_SCROLL)

        getComposerDragLayerIfExist()?.composerHeaderView?.setOnNeedScrollListener(object : ComposerHeaderView.OnNeedScrollListener {
            override fun onNeedScroll(scrollOffset: Int) {
                scrollMessageBy(scrollOffset)
            }
        })

        // Prefilled body and header values are applied before the baseline snapshot is requested.
        updateByCompositionInfo()
        // The snapshot arrives asynchronously. Only then is the fragment ready for dismissal, the
        // bottom bar and the initial AI work.
        getComposingMessage{
            mOriginalComposingMessage = it
            // triggerToDismiss is ignored until this is set
            mWebViewFinishInit = true

            // The callback can arrive after detach, so view and AI work is skipped unless the
            // fragment is still added.
            if (isAdded) {
                invalidateToolbarMenu()
                updateBottomBarState()
                mComposeHelper.uploadStickers(it)
                doInitialAIWork()
            }
        }

    }

    private fun doInitialAIWork() {
        // A no-op when no mode is pending. The mode is cleared after use, so it applies once.
        mAIWriterInitMode?.let {
            mWebViewController.focusWebView()
            initAIMode(it)
            mAIWriterInitMode = null
        }
    }

    private fun initAIMode(aiWriterInitMode: AIWriterInitMode?) {
        // validateAndGetAIWriterInitMode may return null, which leaves AI mode untouched.
        if (aiWriterInitMode == null)
            return

        // Enters AI mode before the snapshot: menu items disabled, editor touches blocked, bottom
        // bar hidden.
        onAIModeChanged(true)

        // save the scroll position for initial scroll to make sure return to the back can have the same scroll position
        val originalScrollY = messageScroller.scrollY

        // hide sticker picker if showing
        hideStickerIfShowing()

        // The snapshot taken on entry becomes mCurrentComposingMessage. Dismiss and save in AI
        // mode use it without taking a new one.
        getComposingMessage {
            mCurrentComposingMessage = it
            viewLifecycleOwner.lifecycleScope.launch {
                initAIModeAndShow(aiWriterInitMode, originalScrollY)
            }
        }
    }

    private fun onAIModeChanged(isInAIMode: Boolean) {
        // The single place where mIsInAIMode changes besides resetAIWriterUIState.
        mIsInAIMode = isInAIMode
        updateViewEnabledState()
        composerBottomBar.root.setVisibleOrGone(!mIsInAIMode)
    }

    fun initialAIModeScroll(originalScrollY: Int) {
        // Never scrolls above the subject field. With subjectOffset 120, a saved scrollY of 50
        // becomes 120, while a scrollY of 500 stays 500.
        composerRootLayout.postDelayed({
            messageScroller.scrollTo(0, max(originalScrollY, composerHeaderView.subjectOffset))
        }, DELAY_WAITING_SCROLLVIEW)
    }

    private fun scrollMessageBy(scrollOffset: Int) {
        messageScroller.smoothScrollBy(0, scrollOffset)
    }

    private fun scrollMessageTo(y: Int) {
        messageScroller.smoothScrollTo(0, y)
    }

    private fun scrollMessageToTopWithOffset(headerOffset: Int) {
        scrollMessageTo(headerOffset)
    }

    private fun scrollToMessageToFooter() {
        if (!mIsViewCreated) {
            return
        }

        // Puts the footer's bottom at the bottom of the viewport. A footer bottom of 1500 and a
        // height of 600 give 900. A footer bottom of 400 gives −200, which is clamped to 0.
        val scrollY = composerFooterView.bottom - messageScroller.height
        scrollMessageTo(if (scrollY < 0) 0 else scrollY)
    }


    private fun scrollMessageToInitialPosition() {
        // The first matching case wins. A forward lands on the To field, a reply on the subject,
        // and a draft past the whole header.
        val headerOffset = when {
            mDisplayMessageInfo.isForComposeNew -> {
                0 // do not scroll if it is empty
            }
            mDisplayMessageInfo.isForForward -> {
                composerHeaderView.toOffset
            }
            mDisplayMessageInfo.isForReply -> {
                composerHeaderView.subjectOffset
            }
            mDisplayMessageInfo.isForDraft -> {
                composerHeaderView.height
            }
            else -> {
                0
            }
        }

        scrollMessageToTopWithOffset(headerOffset)
    }

    private fun scrollToAttachmentWithPosition(position: Int) {
        // The footer scroll brings the attachment list into view before the list is moved to the
        // item.
        scrollToMessageToFooter()
        activity?.findViewById<RecyclerView>(R.id.rv_attachment)?.scrollToPosition(position)
    }

    private fun setupInitialScrollAndFocus() {
        // Runs from a delayed post, so it stops if the view has gone.
        if (!mIsViewCreated) {
            return
        }

        // With recipients already filled in, the user starts in the body with the keyboard up.
        // Otherwise they start in the To field.
        if (composerHeaderView.isWithRecipient()) {
            mWebViewController.focusWebView()
            WidgetUtil.showKeyboard(webViewContent)
        } else {
            composerHeaderView.requestFocusOnTo()
        }

        scrollMessageToInitialPosition()
    }

    private fun updateByCompositionInfo() {
        // A prefilled body is prepended in every mode. Recipients, subject and URIs are applied
        // only when creating.
        mCompositionInfo.body?.let {
            mWebViewController.prependText(it)
        }

        if (mCompositionInfo.isModeCreate) {
            composerHeaderView.setRecipients(
                    mCompositionInfo.toList.map { EmailAddress.fromAllDescription(it)},
                    mCompositionInfo.ccList.map { EmailAddress.fromAllDescription(it)},
                    mCompositionInfo.bccList.map { EmailAddress.fromAllDescription(it)}
            )
            composerHeaderView.subject = mCompositionInfo.subject.orEmpty()

            val uriList = mCompositionInfo.uriList
            // The upload waits until contacts are loaded and the existing attachments are bound.
            mDisposableInitialUploadAttachment = mReadyToExtraAttachmentCompletable.subscribe {
                mAttachmentHelper.uploadAttachment(fromMail, uriList)
            }
        }
    }

    override fun onScheduleSend(scheduleSecond: Int) {
        // A scheduled send starts at the same PGP step with the chosen delay in seconds.
        sendMailProcess(SendMailStatus.CHECK_PGP, scheduleSecond)
    }

    private fun loadRemoteImages() {
        // The manager records that remote images were loaded as well.
        mWebViewController.loadRemoteImages()
        mAttachmentManager.setIsRemoteImagesLoaded()
    }

    private fun showImagePager(info: ShowImageFragment.ImagePagerInfo) {
        // Only one pager can exist under this tag, and one opens only while this fragment is added
        // and resumed.
        if (parentFragmentManager.findFragmentByTag(FRAGMENT_TAG__SHOW_IMAGE) == null
                && isAdded && isResumed) {
            val targetFragment = ShowImageFragment.newInstance(info)
            mDisposableOnImageDownloaded?.dispose()
            // The pager's download results are forwarded to the attachment manager. Old
            // subscriptions from an earlier pager are disposed first.
            mDisposableOnImageDownloaded = targetFragment.getObservableOnDownloaded().subscribe{
                mAttachmentManager.notifyDownloadFinished(it)
            }
            mDisposableOnSaveImageWithoutFile?.dispose()
            mDisposableOnSaveImageWithoutFile = targetFragment.getObservableOnSaveWithoutFile().subscribe{
                // Downloads the image. A loading state is shown only if the pager is still added
                // when the callback runs.
                mAttachmentManager.triggerToDownload(it) {
                    if (targetFragment.isAdded) {
                        targetFragment.showLoading()
                    }
                }
            }
            targetFragment.showWithCheck(parentFragmentManager, FRAGMENT_TAG__SHOW_IMAGE)
        }
    }

    //region: Composer menu
    private fun applyAttachment() {
        // Refreshes the list and the count badge. setAttachmentFinishInit then completes its
        // subject, which is what mReadyToExtraAttachmentCompletable waits on.
        mAttachmentAdapter.notifyDataSetChanged()
        messageWebView.setAttachmentCount(mAttachmentManager.getCount())
        mStatus.setAttachmentFinishInit()
    }

    private fun discardDraft() {
        // With no bound message, nothing is deleted. Otherwise the attachment folder is deleted,
        // and a server discard is requested only for drafts. The composition finishes in every
        // case.
        if (!mDisplayMessageInfo.isUndefined) {
            val originalMessage = mDisplayMessageInfo.originalMessage
            mAttachmentHelper.deleteAttachmentFolder()

            if (mDisplayMessageInfo.isForDraft) {
                mCacheManager.requestToDiscardDraft(originalMessage)
            }
        }

        finishComposition()
    }

    private fun saveDraft() {
        // When it applies, the user can add the original attachments instead; that choice does not
        // save.
        askAddOriginAttachmentAndLeave(R.string.action_add_attachment_and_save, R.string.action_save_directly) {
            // In AI mode the pre-AI content is restored and AI mode is left before saving. The
            // message saved is the snapshot taken when AI mode began.
            if (mIsInAIMode) {
                // restore initial content for validation.
                mComposeHelper.restoreAIInitialContent(false)
                finishAIModeProcess(false)
            }
            val task = SaveDraftTask(mCurrentComposingMessage, isFromShare(), false, this, activity, this)
            invokeDraftTask(task)
        }
    }

    fun sendMailProcess(status: SendMailStatus, scheduleSecond: Int) {
        // Each step's callback advances to the next status: CHECK_PGP, then CHECK_ATTACHMENT, then
        // SEND. SEND has no next status. A step that shows an alert continues only from that
        // alert's callback.
        val defaultAction: () -> Unit = {
            status.nextStatus?.let { sendMailProcess(it, scheduleSecond) }
        }
        when(status) {
            SendMailStatus.CHECK_PGP -> checkToShowPgpAlert(defaultAction)
            SendMailStatus.CHECK_ATTACHMENT -> checkToShowAttachmentAlert(defaultAction)
            SendMailStatus.SEND -> invokeSendMailTask(scheduleSecond)
        }
    }

    private fun checkToShowPgpAlert(callback: () -> Unit) {
        // The limitation alert appears only when encryption or signing is on and the preference
        // still asks for it.
        if (mStatus.isEnablePgp && PreferenceUtilities.getShowPgpLimitation()) {
            ComposerAlertUtil.showAlertPgpLimitation(activity) {
                callback()
            }
        } else {
            callback()
        }
    }

    private fun checkToShowAttachmentAlert(callback: () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Any link attachment, a new link attachment, an existing attachment, or no attachment
            // keyword in the text leads to the original-attachment question. The no-attachment
            // warning appears only when a keyword is present but nothing is attached.
            if (mComposeHelper.hasLinkAttachment()
                    || mAttachmentManager.isWithNewLinkAttachment()
                    || mCurrentComposingMessage.isWithAttachment
                    || !hasKeywordAttachmentInEditingText()) {
                askAddOriginAttachmentAndLeave(R.string.action_add_attachment_and_send, R.string.action_send_directly, callback)
            } else {
                ComposerAlertUtil.showNoAttachmentAlert(activity, callback)
            }
        }
    }

    private fun hasKeywordAttachmentInEditingText(): Boolean {
        val ctx = context ?: return false
        // A missing body or context counts as no keyword.
        val editBody = mCurrentComposingMessage.bodyForApi.html ?: return false
        // Collects every div in document order until the first one carrying the
        // ATTR_DIV_SYNO_MC_CLASS attribute. Text from that element onward is never searched.
        val keepInnerHtml = Jsoup.parse(editBody).select(DIV_TAG).takeWhile { !it.hasAttr(ATTR_DIV_SYNO_MC_CLASS) }
        val keepInnerHtmlContent = buildString { keepInnerHtml.forEach {
            append(it.text()).appendLine()
        } }
        // Merges the English keyword list with the localised one, splits on commas, and drops
        // duplicates. A match is a case-insensitive substring, so a keyword that only starts a
        // longer word still matches.
        return (ctx.getStringByLocale(R.string.attachment_keywords, Locale.ENGLISH) +
                "," + getString(R.string.attachment_keywords)).split(",").distinct()
                .any { keepInnerHtmlContent.contains(it, true) }
    }

    private fun askAddOriginAttachmentAndLeave(addMsg: Int, notAddMsg: Int, leaveAction: () -> Unit) {
        val toShowAttachOriginal = mAttachmentHelper.isToShowAttachOriginal()
        val withNewReceiver = mCurrentComposingMessage.isWithNewReceiver(mOriginalComposingMessage)
        // Asks only when the helper allows it and the recipients differ from the baseline
        // snapshot. The add option triggers adding the attachments and does not run leaveAction.
        if (toShowAttachOriginal && withNewReceiver) {
            ComposerAlertUtil.showAlertAddAttachmentForLeave(activity, addMsg, notAddMsg,
                    { mAttachmentHelper.triggerAddOriginAttachments() },
                    { leaveAction() }
            )
        } else {
            leaveAction()
        }
    }

    private fun invokeSendMailTask(scheduleSecond: Int) {
        // A local draft is never sent in draft mode. Any modification also turns draft mode off.
        val messageAsDraft = mOriginMessage?.isLocalDraft ?: false
        val isModeDraft = mCompositionInfo.isModeDraft && !messageAsDraft && !hasUserModify()

        // Status is passed so the task applies the current encryption and signature flags.
        val task = SendDraftTask(mCurrentComposingMessage, mStatus, isFromShare(), isModeDraft,
                scheduleSecond, this, mPgpManager, activity, this)
        invokeDraftTask(task)
    }

    private fun invokeDraftTask(draftTask: IfDraftTask) {
        // Attachment cleanup happens before the task starts.
        mAttachmentManager.cleanupWhenSaveOrSent()

        // Each task gets a new single-thread executor as its coroutine dispatcher. Actions and
        // attachment types are logged as soon as the task starts.
        val es = Executors.newSingleThreadExecutor()
        draftTask.execute(es.asCoroutineDispatcher())

        logComposeAction()
        logAttachmentType()
    }

    private fun triggerToDiscardChange() {
        // After confirmation, new attachment changes are rolled back and the folder is removed if
        // it is empty.
        DraftAlertUtil.showAlertDiscardChange(activity) {
            mAttachmentManager.cleanupWhenDiscardChange()
            mAttachmentHelper.deleteAttachmentFolderIfEmpty()

            finishComposition()
        }
    }

    private fun triggerToDiscardDraft(showConfirm: Boolean) {
        if (!showConfirm) {
            discardDraft()
        } else {
            DraftAlertUtil.showAlertDiscardDraft(activity) { discardDraft() }
        }
    }

    private fun triggerToSaveDraft() {
        // Encryption blocks saving a draft, but signing alone does not. Invalid recipients are
        // reported before any save.
        if (mStatus.isEnableEncryption) {
            ComposerAlertUtil.showAlertWithError(activity, R.string.error_draft_cannot_encrypt)
        } else if (mCurrentComposingMessage.isWithInvalidRecipient) {
            ComposerAlertUtil.showAlertInvalidEmailFormat(activity, mCurrentComposingMessage.allInvalidRecipient)
        } else {
            saveDraft()
        }
    }

    private fun checkBeforeSend(isScheduleSend: Boolean, onSuccess: () -> Unit) {
        // The checks run in order and the first failure shows its alert. Mail merge skips the
        // at-least-one-recipient check. PGP is rejected only for scheduled sends.
        buildAllRecipient()
        getComposingMessage {
            mCurrentComposingMessage = it
            if (!mDisplayMessageInfo.isMailMerge && !it.isWithRecipient) {
                ComposerAlertUtil.showAlertWithError(activity, R.string.at_least_one_email_address)
            } else if (it.isWithInvalidRecipient) {
                ComposerAlertUtil.showAlertInvalidEmailFormat(activity, it.allInvalidRecipient)
            } else if (it.isMailExceedSize) {
                ComposerAlertUtil.showAlertMailExceedSize(activity, fromMail)
            } else if (isScheduleSend && mStatus.isEnablePgp) {
                ComposerAlertUtil.showAlertWithError(activity, R.string.opengpg_not_support_schedule_send)
            } else {
                onSuccess()
            }
        }
    }

    private fun triggerToDismiss() {
        // Dismissal is ignored until the editor has finished loading and the baseline exists.
        if (!mWebViewFinishInit) return
        buildAllRecipient()
        // In AI mode the dialog uses the snapshot taken when AI mode began, without taking a new
        // one.
        if (mIsInAIMode) {
            showDismissDialog()
        } else {
            getComposingMessage {
                mCurrentComposingMessage = it
                showDismissDialog()
            }
        }
    }

    private fun showDismissDialog() {
        // Both checks guard the asynchronous snapshot callback arriving after detach.
        val activity = activity ?: return
        if (!isAdded) return

        val info = mCompositionInfo
        val isModeDraft = info.isModeDraft
        val messageAsDraft = mOriginMessage?.isLocalDraft ?: false
        val hasUserModify = hasUserModify()
        // False only for a create-empty composition that the user has not modified.
        val isEditNonEmptyDraft = !info.isModeCreateEmpty || hasUserModify

        // An untouched empty composition with no unsaved AI result closes without a dialog.
        if (isEditNonEmptyDraft || mHasUnsavedAIResult) {
            val dismissActions = if (isEditNonEmptyDraft) {
                // Filters the actions in declaration order. Editing a server draft without changes
                // gives Leave and DiscardDraft. A new mail with typed text gives SaveDraft and
                // DiscardDraft. An unsaved AI result with nothing else gives only Leave.
                DismissAction.values().filter {
                    when(it) {
                        DismissAction.SaveDraft -> hasUserModify || messageAsDraft || !isModeDraft
                        DismissAction.DiscardChange -> isModeDraft && hasUserModify
                        DismissAction.Leave -> isModeDraft && !hasUserModify
                        DismissAction.DiscardDraft -> true
                    }
                }
            } else listOf(DismissAction.Leave)
            // The AI leave title takes priority over the save-draft title.
            val title = if (mHasUnsavedAIResult) {
                R.string.ai_dialog_leave_composer
            } else R.string.dialog_message_save_draft
            // The discard confirmation is skipped only for a non-draft that was not modified.
            val showDiscardConfirm = isModeDraft || hasUserModify
            AlertDialog.Builder(activity).setTitle(title)
                    .setItems(dismissActions.map { getString(it.titleResId) }.toTypedArray()) { _, i ->
                        when(dismissActions[i]) {
                            DismissAction.SaveDraft -> triggerToSaveDraft()
                            DismissAction.DiscardChange -> triggerToDiscardChange()
                            DismissAction.Leave -> finishComposition()
                            DismissAction.DiscardDraft -> triggerToDiscardDraft(showDiscardConfirm)
                        }
                    }.create().setTitleHeightWrapContent().show()

        } else {
            finishComposition()
        }
    }

    private fun AlertDialog.setTitleHeightWrapContent() = apply {
        // Lets a long dialog title wrap across lines instead of being cut to one line.
        setOnShowListener {
            findViewById<TextView>(R.id.alertTitle)?.apply {
                maxLines = Int.MAX_VALUE
                isSingleLine = false
            }
        }
    }

    private fun hasUserModify(): Boolean {
        // Any one of these counts as a modification: user input carried in the composition, a new
        // link attachment, or a difference between the baseline snapshot and the latest one.
        return mCompositionInfo.isWithUserInput ||
               mAttachmentManager.isWithNewLinkAttachment() ||
               mOriginalComposingMessage.isChanged(mCurrentComposingMessage)
    }
    //endregion

    //region: Upload
    override fun uploadFiles(composingMessage: ComposingMessage) {
        // Delegated to ComposeHelper.
        mComposeHelper.uploadFiles(composingMessage)
    }


    // endregion

    private val fromMail: String
        get() = composerHeaderView.fromToken.address ?: ""


    //region Public API for Helper Callback
    override fun insertLinkAttachmentDiv() {
        mComposeHelper.insertLinkAttachmentDiv()
    }

    override fun updateComposingMessage(composingMessage: ComposingMessage, onCompleteCallback: (ComposingMessage) -> Unit) {
        // ComposeHelper fills the editor content into the given header-only message and returns it
        // through the callback.
        mComposeHelper.updateComposingMessage(composingMessage, onCompleteCallback)
    }

    override fun adjustLinkAttachmentBeforeSend(onCompleteCallback: (Boolean) -> Unit) {
        mComposeHelper.adjustLinkAttachmentBeforeSend(onCompleteCallback)
    }

    private fun getComposingMessageWithoutContent(): ComposingMessage {
        // Returns an empty message before binding, so early snapshots do not read header fields
        // against undefined info.
        if (mDisplayMessageInfo.isUndefined) {
            return ComposingMessage()
        }

        val originalSubject = mDisplayMessageInfo.subject
        val currentSubject = composerHeaderView.subject
        // The subject-changed flag compares the header's subject with the subject the composition
        // started with.
        val isSubjectChanged = currentSubject != originalSubject
        val originalMessage = mDisplayMessageInfo.originalMessage

        val message = ComposingMessage(
                mCompositionInfo.mode,
                originalMessage,
                isSubjectChanged)

        message.from = EmailAddress.fromRfc822Token(composerHeaderView.fromToken)
        // Mail merge keeps its recipients from the original message, so the header's recipients
        // are not copied.
        if(!mDisplayMessageInfo.isMailMerge) {
            message.recipientSource = composerHeaderView.recipientSource
        }
        message.subject = composerHeaderView.subject

        // region copy to
        message.setCopyToMailboxId(mIsInShareMailbox, mCompositionInfo.currentMailboxId)
        // endregion

        return message
    }

    private fun getComposingMessage(onCompleteCallback: (ComposingMessage) -> Unit) {
        // Every snapshot starts from the header fields and then gets editor content added.
        updateComposingMessage(getComposingMessageWithoutContent(), onCompleteCallback)
    }

    private fun logComposeAction() {
        synchronized(mComposeActionSet) {
            // NONE is logged when no action was recorded. It stays in the set, so a second save or
            // send logs it again alongside later actions.
            if (mComposeActionSet.isEmpty()) {
                mComposeActionSet.add(FireBaseEvent.ComposeMessageAction.NONE)
            }
            for (action in mComposeActionSet) {
                FirebaseEventUtil.logComposeAction(action)
            }
        }

        // The entry point is logged with each save or send when one was given.
        mEntryValue?.let { FirebaseEventUtil.logSendMail(it.firebaseValue) }
    }

    private fun logAttachmentType() {
        synchronized(mAttachmentTypeSet) {
            for (attachmentType in mAttachmentTypeSet) {
                FirebaseEventUtil.logAttachmentType(attachmentType)
            }
        }

        // A new shared link is logged as its own type in addition to the recorded types.
        if (mAttachmentManager.isWithNewLinkAttachment()) {
            FirebaseEventUtil.logAttachmentType(FireBaseEvent.AttachmentType.FILE_SHARED_LINK)
        }
    }

    private fun isFromShare(): Boolean {
        // The Share entry is passed to both draft tasks as the from-share flag.
        return (mEntryValue == Entry.Share)
    }

    override fun getOriginalMessage(): Message? = mOriginMessage

    /**
     * Exposes the subject, so consumers get the bound info once or the cancellation error.
     */
    override fun getDisplayMessageInfo(): Single<DisplayMessageInfo> = mSubjectDisplayMessageInfo

    override fun recordAttachmentAction() {
        recordComposeAction(FireBaseEvent.ComposeMessageAction.ATTACHMENT)
    }


    private fun tryToInitAIMode() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Focuses the editor first. The validator then picks a mode from whether ComposeHelper
            // has usable AI input and whether this is a reply; a null mode does nothing.
            mWebViewController.focusWebView()

            val activity = activity ?: return@launch

            val isReply = mDisplayMessageInfo.isForReply
            val aiWriterInitMode = AIWriterUtil.validateAndGetAIWriterInitMode(
                    activity, mComposeHelper.hasValidAIInput(), isReply)
            initAIMode(aiWriterInitMode)
        }
    }
    //endregion

    private fun recordComposeAction(action: FireBaseEvent.ComposeMessageAction) {
        // Synchronized on the set, matching the logging path.
        synchronized(mComposeActionSet) {
            mComposeActionSet.add(action)
        }
    }

    fun recordAttachmentType(attachmentType: FireBaseEvent.AttachmentType) {
        synchronized(mAttachmentTypeSet) {
            mAttachmentTypeSet.add(attachmentType)
        }
    }

    //region interface: AIWriterHostFragment.Callback
    override fun restoreAIInitialContentWithHighlight() {
        // The highlighted variants preview content. The non-highlighted ones commit or revert it.
        // Only a highlighted suggestion marks the result as unsaved.
        mComposeHelper.restoreAIInitialContent(true)
    }
    override fun updateAISuggestionWithHighlight(suggestion: String) {
        mComposeHelper.replaceWithAIContent(suggestion, true)
        mHasUnsavedAIResult = true
    }
    override fun restoreContentBeforeAI() {
        mComposeHelper.restoreAIInitialContent(false)
    }
    override fun applyAISuggestion(suggestion: String) {
        mComposeHelper.replaceWithAIContent(suggestion, false)
    }
    override fun onAIWriterBottomSheetHeightChange(height: Int) {
        // Reserves room under the content for the AI sheet, minus its elevation and corner radius.
        // A height of 500 with an elevation of 8 and a radius of 16 gives 476. Small heights are
        // clamped to 0.
        composerRootLayout.setPadding(
                composerRootLayout.paddingLeft,
                composerRootLayout.paddingTop,
                composerRootLayout.paddingRight,
                max(height - bottomSheetElevation - bottomSheetRadius, 0),
        )
    }
    override fun finishAI(lastAIInstruction: String, needToRestoreSelection: Boolean) {
        // The last instruction is kept before AI mode is left.
        mAIInstruction = lastAIInstruction
        finishAIModeProcess(needToRestoreSelection)
    }
    private fun finishAIModeProcess(needToRestoreSelection: Boolean) {
        // Leaves AI mode in the helper, clears the unsaved flag, and re-enables the menu, the
        // touch input and the bottom bar.
        mComposeHelper.leaveAIMode(needToRestoreSelection)
        mHasUnsavedAIResult = false
        onAIModeChanged(false)
    }
    //endregion


    //region view state management
    private fun updateViewEnabledState() {
        // In AI mode every toolbar item is disabled and touches on the message view are blocked.
        val isEnabled = !mIsInAIMode
        toolbar.menu.run {
            for (i in 0 until size()) {
                getItem(i).isEnabled = isEnabled
            }
        }
        messageWebView.setTouchEventsBlocked(!isEnabled)
    }
    //endregion

    private fun hideStickerIfShowing() {
        // Leaves the keyboard unchanged, unlike toggleInputMode.
        if (mStickerHelper.isAlreadyShowing()) {
            mStickerHelper.hide()
        }
    }

    /**
     * Implemented by the host activity and checked in onAttach.
     */
    interface Callbacks {
        fun onFinishComposition()
    }

    /**
     * Passed as a serializable argument. firebaseValue is logged with each save or send. Share
     * also sets the from-share flag, and TryAI opens the AI prompt once the editor loads.
     */
    enum class Entry(val firebaseValue: FireBaseEvent.ComposeEntry) {
        ContactProfile(FireBaseEvent.ComposeEntry.CONTACT_PROFILE),
        ThreadListFloatButton(FireBaseEvent.ComposeEntry.THREAD_LIST_FLOAT_BUTTON),
        Draft(FireBaseEvent.ComposeEntry.DRAFT),
        ReplyForward(FireBaseEvent.ComposeEntry.REPLY_FORWARD),
        Share(FireBaseEvent.ComposeEntry.SHARE),
        CancelDelaySend(FireBaseEvent.ComposeEntry.CANCEL_DELAY_SEND),
        UndoSchedule(FireBaseEvent.ComposeEntry.UNDO_SCHEDULE),
        TryAI(FireBaseEvent.ComposeEntry.TRY_AI);
    }

    /**
     * Declaration order is the send chain order.
     */
    enum class SendMailStatus {
        CHECK_PGP,
        CHECK_ATTACHMENT,
        SEND;

        /**
         * The next status comes from the ordinal, so reordering entries changes the chain. SEND's
         * next is out of range and becomes null.
         */
        val nextStatus: SendMailStatus? get() = values().getOrNull(this.ordinal + 1)
    }

    /**
     * Declaration order is also the order of the dialog items, because showDismissDialog filters
     * values().
     */
    private enum class DismissAction(val titleResId: Int) {
        SaveDraft(R.string.action_save_draft), DiscardChange(R.string.action_discard_change),
        Leave(R.string.action_leave), DiscardDraft(R.string.action_discard_draft); }

    /**
     * Shared between the fragment and SendDraftTask. Only the two toggles change its encryption
     * and signature flags.
     */
    class Status(enableEncryption: Boolean, enableSignature: Boolean) {
        /**
         * Completes once. Calling setAttachmentFinishInit again has no further effect, and
         * isAttachmentFinishInit reads its completed state.
         */
        private val attachmentFinishInitSubject: CompletableSubject = CompletableSubject.create()
        val attachmentInitCompletable: Completable = attachmentFinishInitSubject

        var isEnableEncryption: Boolean = enableEncryption
            private set
        var isEnableSignature: Boolean = enableSignature
            private set

        val isAttachmentFinishInit: Boolean
            get() = attachmentFinishInitSubject.hasComplete()

        /**
         * True when either encryption or signing is on. It drives the PGP alert and the
         * scheduled-send rejection.
         */
        val isEnablePgp: Boolean
            get() = isEnableEncryption || isEnableSignature

        constructor(): this(false, false)

        fun setAttachmentFinishInit() {
            attachmentFinishInitSubject.onComplete()
        }

        fun toggleEnableEncryption() {
            isEnableEncryption = !isEnableEncryption
        }

        fun toggleEnableSignature() {
            isEnableSignature = !isEnableSignature
        }
    }

    companion object {

        /**
         * Only these two request codes are handled in onActivityResult.
         */
        const val ACTIVITY_REQUEST_CODE_TAKE_PHOTO = 22273
        const val ACTIVITY_REQUEST_CODE_CHOOSE_FILE = 22274

        private const val FRAGMENT_TAG__SHOW_IMAGE = "show_image"
        private const val FRAGMENT_ARGUMENT_KEY__COMPOSITION_INFO = "composition_info"
        private const val FRAGMENT_ARGUMENT_KEY__ENTRY_VALUE = "entry_value"

        private const val LOADER_ARGUMENT_KEY__MESSAGE_ID = "message_id"
        private const val LOADER_ID__LOAD_MESSAGE = 4002

        /**
         * All three delays are 100 ms. They let layout and view attachment settle before posted
         * work runs.
         */
        private const val DELAY_UPDATE_STICKER = 100L
        private const val DELAY_INITIAL_SCROLL = 100L
        private const val DELAY_WAITING_SCROLLVIEW = 100L

        /**
         * Indexes into the encryption dialog's item and checked arrays.
         */
        private const val CHOICE_ENCRYPT = 0
        private const val CHOICE_SIGN = 1

        private const val DIV_TAG = "div"
        /**
         * Marks where the keyword search stops in the editor HTML.
         */
        private const val ATTR_DIV_SYNO_MC_CLASS = "syno-mc-class"

        /**
         * Stores the composition as a nested bundle and the entry as a serializable. onCreate
         * reads both back.
         */
        fun newInstance(compositionInfo: CompositionInfo, entry: Entry) =
                ComposerFragment().apply {
                    arguments = Bundle().apply {
                        putBundle(FRAGMENT_ARGUMENT_KEY__COMPOSITION_INFO, compositionInfo.toBundle())
                        putSerializable(FRAGMENT_ARGUMENT_KEY__ENTRY_VALUE, entry)
                    }
                }
    }
}
