/*
 * Shows the mail threads of one data source, read from the arguments that newInstance packs, as a
 * page inside a parent fragment that must supply the callbacks. onCreate reads those arguments,
 * sets up the action and data-mode helpers, and subscribes to mailbox or label changes so the
 * toolbar title follows renames. onDestroy ends those subscriptions. Each resume asks the remote
 * forward-reply setting and adds or removes a header decoration on the thread list. Tapping the
 * end of that header asks for confirmation and then turns auto-reply off on the server.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentThreadListPageBinding
import com.zalvono.dsmail.ext.requireArgument
import com.zalvono.dsmail.model.autoreply.ForwardReply
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.model.runtime.DataSourceManager
import com.zalvono.dsmail.repository.ForwardReplyRepository
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.widget.recyclerview.HeaderItemDecoration
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import kotlinx.coroutines.launch

class ThreadListPageFragment : BaseThreadListFragment() {
    @Inject
    lateinit var mDataSourceManager: DataSourceManager

    private var mCallbacks: Callbacks? = null
    private var mTitle: String? = null
    private var mDisposableOnMailboxChange: Disposable? = null
    private var mDisposableOnLabelChange: Disposable? = null
    private var mGdprDisposable: Disposable? = null

    /**
     * One decoration instance is kept, so hideAutoReplySwitch removes the same object that
     * showAutoReplySwitch added. It stays null if no context exists on first access.
     */
    private val headerItemDecoration: HeaderItemDecoration? by lazy {
        context?.let { HeaderItemDecoration.newInstance(it, R.layout.layout_auto_reply_switch) }
    }

    interface Callbacks : BaseThreadListFragment.Callbacks {
        fun onEnterSearchMode()
    }

    override val callbacks: BaseThreadListFragment.Callbacks?
        get() = mCallbacks

    /**
     * Turns on refreshing of this list, unlike base-class lists that leave it off.
     */
    override val mIsEnableRefresh: Boolean = true

    override val mEmptyTextRes: Int = R.string.hint_no_mail

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is the only accepted host. When the page sits directly in an
        // activity, parentFragment is null and the exception message reads "null must implement
        // ...".
        mCallbacks = if (parentFragment is Callbacks) {
            parentFragment as Callbacks
        } else {
            throw ClassCastException(parentFragment.toString() + " must implement " + Callbacks::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArgument()

        // Bundle.getString returns the default when the value is null as well as when it is
        // absent, so newInstance(info, null) gives an empty title rather than null.
        mTitle = args.getString(KEY_TITLE, "")
        setupTitle()

        // A missing source bundle is passed on as an empty Bundle instead of null.
        val dataSourceInfo = DataSourceInfo.fromBundle(args.getBundle(KEY_DATA_SOURCE_INFO) ?: Bundle())
        // 0 is also newInstance's default, so both mean no target thread.
        mTargetThreadId = args.getLong(KEY_TARGET_THREAD_ID, 0L)

        mActionHelper.bind(dataSourceInfo, childFragmentManager)
        mDataModeHelper.setDataSource(dataSourceInfo)

        // A source that is neither mailbox- nor label-based gets no subscription, and its title
        // never changes after creation.
        if (dataSourceInfo.isForMailboxOrMailboxFilter) {
            subscribeMailboxChange()
        } else if (dataSourceInfo.isForLabelOrLabelFilter) {
            subscribeLabelChange()
        }
    }

    /**
     * Updates the data mode and the title when the mailboxes change.
     */
    private fun subscribeMailboxChange() {
        mDisposableOnMailboxChange = mMailboxManager.getObservableOnMailboxChange()
            .subscribe {
                // The subscription lives from onCreate to onDestroy, so it can fire while the
                // fragment is detached. The guard skips that case.
                if (!isAdded) return@subscribe
                mDataModeHelper.update()
                val newTitle = mDataSourceManager.computeDataSourceTitle(dataSourceInfo)
                // A null computed title keeps the previous one.
                if (newTitle != null) {
                    mTitle = newTitle
                    setupTitle()
                }
            }
    }

    /**
     * Updates the title when the labels change.
     */
    private fun subscribeLabelChange() {
        mDisposableOnLabelChange = mLabelManager.observableOnLabelChange
            .subscribe {
                if (!isAdded) return@subscribe
                val newTitle = mDataSourceManager.computeDataSourceTitle(dataSourceInfo)
                if (newTitle != null) {
                    mTitle = newTitle
                    setupTitle()
                }
            }
    }

    override fun setupFragmentComponent() {
        // Injection fills mDataSourceManager, which the change subscriptions use.
        userFragmentComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _threadListPageBinding = FragmentThreadListPageBinding.inflate(inflater, container, false)
        return threadListPageBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back from a search (or another source shown over this page) the shared thread list holds
        // that source, and this page's loader listed it: the page loads its own source again.
        if (mDataSetManager.getDataSetController(dataSourceInfo) == null) {
            resetLoader()
        } else {
            supportLoaderManager.initLoader(mThreadLoaderId, mDataModeHelper.dataSource.toBundle(), mThreadListLoaderCallbacks)
        }
    }

    override fun onResume() {
        super.onResume()
        updateAutoReplySwitchVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mGdprDisposable?.dispose()
    }

    override fun onDestroy() {
        // The disposables are nulled after disposing so a later onDestroy does not dispose them
        // again.
        mDisposableOnMailboxChange?.dispose()
        mDisposableOnMailboxChange = null
        mDisposableOnLabelChange?.dispose()
        mDisposableOnLabelChange = null
        super.onDestroy()
    }

    override fun onDetach() {
        mCallbacks = null
        super.onDetach()
    }

    private fun updateAutoReplySwitchVisibility() {
        // The check runs on every resume, in the view's lifecycle scope, so it is cancelled when
        // the view is destroyed. A failed fetch leaves the header as it was.
        viewLifecycleOwner.lifecycleScope.launch {
            ForwardReplyRepository.getRemoteForwardReply().onSuccess { remoteForwardReply ->
                if (remoteForwardReply.isApplied()) {
                    showAutoReplySwitch()
                } else {
                    hideAutoReplySwitch()
                }
            }
        }
    }

    private fun showAutoReplySwitch() {
        // Returns quietly when the layout has no thread RecyclerView.
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.rv_thread_list) ?: return

        // Any HeaderItemDecoration already on the list counts. Without this check, each resume
        // would stack another header.
        val existingHeaderItemDecoration = (0 until recyclerView.itemDecorationCount).map { index -> recyclerView.getItemDecorationAt(index) }
            .filterIsInstance<HeaderItemDecoration>()
        if (existingHeaderItemDecoration.isNotEmpty()) {
            return
        }

        val newHeaderItemDecoration = headerItemDecoration ?: return
        // The click listener is bound before the decoration is added, so the header can be tapped
        // as soon as it is drawn.
        setupHeaderClickListener(recyclerView, newHeaderItemDecoration)
        recyclerView.addItemDecoration(newHeaderItemDecoration)
    }

    private fun setupHeaderClickListener(recyclerView: RecyclerView, headerItemDecoration: HeaderItemDecoration) {
        headerItemDecoration.setHeaderClickListener(recyclerView, HeaderItemDecoration.ClickArea.End) {
            // Only OK starts turning auto-reply off. Cancel passes a null listener and just closes
            // the dialog.
            val onClickListener = DialogInterface.OnClickListener { _, _ ->
                closeAutoReplyFlow()
            }

            context?.let {
                AlertUtil.provideBuilder(it)
                    .setMessage(R.string.auto_reply_turn_off_dialog_message)
                    .setPositiveButton(R.string.str_ok, onClickListener)
                    .setNegativeButton(R.string.str_cancel, null)
                    .show()
            }
        }
    }

    private fun closeAutoReplyFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The app state goes to updating first, then to turned-off success or to failed, so
            // shared state watchers see the request's progress.
            AppStateManager.getInstance().apply {
                setAsUpdating()
                // The local settings are copied with only replyEnable changed, so the other
                // forward-reply fields are sent back as stored.
                val localForwardReply = ForwardReplyRepository.getLocalForwardReply().copy(replyEnable = false)
                val result = ForwardReplyRepository.setRemoteForwardReply(localForwardReply)
                if (result.isSuccess) {
                    // The header is removed only after the server accepts the change. On failure
                    // it stays visible.
                    hideAutoReplySwitch()
                    setAsAutoReplyTurnOffSuccess()
                } else {
                    // An exception with no message reports an empty string.
                    val errorMsg = result.exceptionOrNull()?.message.orEmpty()
                    setAsFailed(errorMsg)
                }
            }
        }
    }

    private fun hideAutoReplySwitch() {
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.rv_thread_list) ?: return
        val headerItemDecoration = headerItemDecoration ?: return
        recyclerView.removeItemDecoration(headerItemDecoration)
    }

    override fun setupTitle() {
        // It is also called from onCreate and from the change subscriptions, so it only writes the
        // title while added. The toolbar may still be null at that point.
        if (!isAdded) return
        mToolbar?.title = mTitle
    }

    override fun onCreateToolbarMenu(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.search_general)
    }

    override fun onToolbarItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_search -> {
                // Search is handled by the parent, and the item counts as consumed even when no
                // callbacks are set.
                mCallbacks?.onEnterSearchMode()
                return true
            }
        }
        // Other items are left unconsumed for other handlers.
        return false
    }

    companion object {
        private val LOG_TAG = ThreadListPageFragment::class.java.simpleName
        private const val KEY_TITLE = "title"
        private const val KEY_DATA_SOURCE_INFO = "data_source_info"
        private const val KEY_TARGET_THREAD_ID = "target_thread_id"

        /**
         * JvmOverloads also gives Java a two-argument overload that passes targetThreadId 0.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(dataSourceInfo: DataSourceInfo, title: String?, targetThreadId: Long = 0): ThreadListPageFragment {
            val args = Bundle().apply {
                putString(KEY_TITLE, title)
                putBundle(KEY_DATA_SOURCE_INFO, dataSourceInfo.toBundle())
                putLong(KEY_TARGET_THREAD_ID, targetThreadId)
            }

            return ThreadListPageFragment().apply {
                arguments = args
            }
        }
    }
}
