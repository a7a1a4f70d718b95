/*
 * Abstract base fragment that shows one mail data source's threads in a RecyclerView, loaded by a
 * LoaderManager loader whose arguments are that data source in bundle form. Each applied load
 * result passes through mThreadListLoaderCallbacks into DataModeHelper, which swaps the adapter
 * content and sets the flags that updateView turns into progress, empty or list display. Item taps
 * reach the host through Callbacks to open a thread pager or a draft. Selection mode is driven
 * from the adapter, SelectionActionMode and the inner ViewBinding, which owns the recycler view
 * wiring and the bottom selection menu. ViewBinding is built in onViewCreated after setContentView
 * and released in onDestroyView, while the loader and event bus registration last from onCreate to
 * onDestroy.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager
import com.zalvono.dsmail.R
import com.zalvono.dsmail.activities.MainActivity
import com.zalvono.dsmail.adapters.MessageThreadAdapter
import com.zalvono.dsmail.adapters.SpinnerSelectAdapter
import com.zalvono.dsmail.databinding.FragmentThreadListPageBinding
import com.zalvono.dsmail.databinding.FragmentThreadListPageContentBinding
import com.zalvono.dsmail.databinding.NodataWithSwipeRefreshLayoutBinding
import com.zalvono.dsmail.log.SynoLog
import com.zalvono.dsmail.model.action.ActionHelper
import com.zalvono.dsmail.model.data.ThreadOrderInfo
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.RequestShowThreadEvent
import com.zalvono.dsmail.model.loader.LoaderCommon
import com.zalvono.dsmail.model.loader.ThreadListLoader
import com.zalvono.dsmail.model.runtime.DataSetManager
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.runtime.UpdateIndicatorRequestStatusHandler
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.OpenNextHelper
import com.zalvono.dsmail.util.ToolbarUtil
import com.zalvono.dsmail.widget.recyclerview.EndlessRecyclerOnScrollListener
import com.zalvono.dsmail.widget.recyclerview.ScrollInfo
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager
import com.zalvono.sylib.ui3.widgets.ReSelectableSpinner

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseThreadListFragment : BaseProgressFragment(), IfMailFragment  {

    /**
     * Receives every action the adapter requests through applyAction, together with the threads it
     * targets.
     */
    @Inject
    lateinit var mActionHelper: ActionHelper

    /**
     * Read only when deciding whether the archive item of the bottom selection menu is visible.
     */
    @Inject
    lateinit var mMailboxManager: MailboxManager

    /**
     * Registered on the event bus in onCreate and unregistered in onDestroy. It holds the thread
     * id of the last show-thread request until a load is applied, and it receives the ordered
     * thread list after each applied load.
     */
    @Inject
    internal lateinit var mOpenNextHelper: OpenNextHelper.ThreadList

    @Inject
    lateinit var mLabelManager: LabelManager

    /**
     * Handed to every ThreadListLoader this fragment creates, and asked to prefetch the threads
     * around the visible rows.
     */
    @Inject
    lateinit var mDataSetManager: DataSetManager


    /**
     * Host receiver for open, draft and selection events. When it is null, those notifications are
     * dropped and setupToolbar finds no toolbar.
     */
    protected abstract val callbacks: Callbacks?

    interface Callbacks : IfFragmentCallbacks {

        // Open a thread
        fun onOpenThreadPager(info: MultipleMessagePagerFragment.MultipleMessagePagerInfo): LiveData<ScrollInfo>

        // Open a draft to edit
        fun onOpenDraft(messageId: Long, dataSource: DataSourceInfo)

        // after removed the thread we opened, this callback shall be called
        fun onLeaveThread()

        // Enter selection mode
        fun onEnterSelectionMode(actionModeCallback: ActionMode.Callback)

        // Leave selection mode to normal state
        fun onLeaveSelectionMode()
    }

    /**
     * Pairs the thread adapter with two flags that updateView turns into UI state. isWithContent
     * becomes true once any result is swapped in, even an empty one. isContentEmpty is true when
     * there is no result or when its thread list is empty.
     */
    class DataModeHelper @Inject constructor() {
        @Inject
        lateinit var adapter: MessageThreadAdapter
        private var mIsWithContent = false
        val isWithContent: Boolean
            get() = mIsWithContent

        private var mIsContentEmpty = false
        val isContentEmpty: Boolean
            get() = mIsContentEmpty

        /**
         * Holds the none data source until setDataSource is called.
         */
        private var dataSourceInfo: DataSourceInfo = DataSourceInfo.generateByNone()
        val dataSource: DataSourceInfo
            get() = dataSourceInfo

        fun setEventListener(listener: MessageThreadAdapter.EventListener) {
            adapter.setEventListener(listener)
        }

        fun update() {
            adapter.updateSwipeActions()
        }

        /**
         * A new data source also clears the adapter through swapContent(null), which leaves
         * isWithContent false and isContentEmpty true until a result arrives.
         */
        fun setDataSource(dataSource: DataSourceInfo) {
            this.dataSourceInfo = dataSource
            adapter.setDataSource(dataSource)
            swapContent(null)
        }

        /**
         * Worked cases: a result with zero threads gives isWithContent true and isContentEmpty
         * true, a result with three threads gives true and false, and null gives false and true.
         */
        fun swapContent(result: ThreadListLoader.Result?) {
            mIsWithContent = (result != null)
            mIsContentEmpty = (result == null || result.threadList.isEmpty())
            adapter.swapContent(result)
        }

        /**
         * Marks content as present without touching the adapter or the empty flag.
         */
        fun initContent() {
            mIsWithContent = true
        }

        /**
         * Called from onCreateLoader so that the next updateView hides the list while loading. The
         * empty flag and the adapter keep their previous values.
         */
        fun startLoadContent() {
            mIsWithContent = false
        }
    }

    /**
     * Toolbar borrowed from the host in setupToolbar. It is dropped in onDestroyView after the
     * menu items tagged with this fragment's hash code are cleared.
     */
    protected var mToolbar: Toolbar? = null
        private set

    /**
     * Assigned once in onCreate. Every restart, destroy and getLoader call in this class uses this
     * id.
     */
    protected var mThreadLoaderId: Int = 0
        private set

    private var mSeamLoaderManager: LoaderManager? = null

    /**
     * While nonzero, each applied load whose ordered list contains this id is emitted on
     * observableThreadListWithTarget. A value of 0 disables that check.
     */
    protected var mTargetThreadId: Long = 0

    /**
     * One action-mode callback reused every time selection mode is entered. It is released in
     * onDestroy.
     */
    private val mMyActionModeCallbacks = SelectionActionMode()

    // Recyclerview adapter ref
    private val adapter: MessageThreadAdapter get() = mDataModeHelper.adapter

    /**
     * The adapter and display flags live in this injected helper rather than in ViewBinding, so
     * they survive onDestroyView and the next onViewCreated.
     */
    @Inject
    lateinit var mDataModeHelper: DataModeHelper

    /**
     * Reads through to the helper, so it reflects the latest setDataSource call.
     */
    protected val dataSourceInfo: DataSourceInfo get() = mDataModeHelper.dataSource

    /**
     * Set only between onViewCreated and onDestroyView. Callers use safe calls, so events that
     * arrive while there is no view skip their UI updates.
     */
    private var mViewBinding: ViewBinding? = null

    /**
     * Read by ViewBinding for the empty-state swipe layout and text. This class only clears it, so
     * it must be set before onViewCreated builds ViewBinding, or the checkNotNull getter throws.
     */
    protected var _threadListPageBinding: FragmentThreadListPageBinding? = null
    private var _contentViewBinding: FragmentThreadListPageContentBinding? = null
    /**
     * checkNotNull throws IllegalStateException when this is read while the backing field is null.
     */
    protected val threadListPageBinding: FragmentThreadListPageBinding
        get() = checkNotNull(_threadListPageBinding)
    private val contentViewBinding: FragmentThreadListPageContentBinding
        get() = checkNotNull(_contentViewBinding)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A retained instance keeps this object, including its helper, adapter and loader id, when
        // the activity is re-created.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fetched once per instance. resetLoader, loadMore and onDestroy all address the same
        // loader through it.
        mThreadLoaderId = LoaderCommon.getThreadLoaderId()

        // Paired with unregisterEventBus in onDestroy, so show-thread requests are recorded even
        // while the view is gone.
        mOpenNextHelper.registerEventBus(this)
        mDataModeHelper.setEventListener(mAdapterEventListener)
    }

    /**
     * Inflates the list content with no parent and gives its root to the base class. It has to run
     * before ViewBinding is constructed, because every ViewBinding view getter reads
     * contentViewBinding.
     */
    private fun setContentView() {
        _contentViewBinding = FragmentThreadListPageContentBinding.inflate(
            LayoutInflater.from(activity as Context),
            null,
            false
        )
        setContentView(contentViewBinding.root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setContentView()
        // A pull on either the list or the empty-state swipe layout restarts the loader with the
        // current data source.
        mViewBinding = ViewBinding(
            requireContext(),
            mDataModeHelper.adapter,
            SwipeRefreshLayout.OnRefreshListener {
                resetLoader()
            }
        )

        setupToolbar()

        // Restore comes after ViewBinding exists, because entering selection mode closes swipes,
        // updates refresh and shows the action menu through it.
        restoreSavedInstanceState(savedInstanceState)
    }

    /**
     * restartLoader replaces any loader under this id and builds a fresh one through
     * onCreateLoader, which decodes the data source back from the bundle.
     */
    protected fun resetLoader() {
        supportLoaderManager.restartLoader(mThreadLoaderId, dataSourceInfo.toBundle(), mThreadListLoaderCallbacks)
    }

    private fun restoreSavedInstanceState(savedInstanceState: Bundle?) {
        if (null == savedInstanceState) {
            return
        }

        // Save and restore must use the same keys.
        if (savedInstanceState.containsKey(STATE_KEY__IS_SELECTION_MODE)
            && savedInstanceState.getBoolean(STATE_KEY__IS_SELECTION_MODE, false)) {
            // Selection mode is entered before the saved positions are reapplied to the adapter.
            enterSelectionMode()

            /* set back selected position. */
            // A missing position list restores selection mode with nothing selected.
            val selectionPosition: ArrayList<Int> = savedInstanceState.getIntegerArrayList(STATE_KEY__SELECTION_POSITION) ?: arrayListOf()
            adapter.setSelectedPositionList(selectionPosition)
        }
    }

    override fun onDestroyView() {
        // Removes only the menu items tagged with this fragment's hash code before the toolbar
        // reference is dropped.
        ToolbarUtil.clearMenuIfNecessary(mToolbar, hashCode())
        mToolbar = null

        // Release must come before the bindings are nulled, because it reaches the recycler view
        // through contentViewBinding.
        mViewBinding?.release()
        mViewBinding = null

        _threadListPageBinding = null
        _contentViewBinding = null

        super.onDestroyView()
    }

    override fun onDestroy() {
        mOpenNextHelper.unregisterEventBus(this)

        // The loader is destroyed here rather than in onDestroyView, so it outlives view
        // re-creation.
        supportLoaderManager.destroyLoader(mThreadLoaderId)

        // Completing the subject ends every subscription to observableThreadListWithTarget, and no
        // list is emitted after this.
        mSubjectThreadListWithTarget.onComplete()
        // Disposes the subscription that links selection changes to the spinner adapter.
        mMyActionModeCallbacks.release()

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Copied into a new list, so later selection changes do not alter what is saved.
        val selectedPosition = ArrayList(adapter.selectedPosition)

        // Both keys are always written, so restoreSavedInstanceState sees a definite flag and
        // position list after a save.
        outState.putBoolean(STATE_KEY__IS_SELECTION_MODE, isInSelectionMode)

        outState.putIntegerArrayList(STATE_KEY__SELECTION_POSITION, selectedPosition)
    }


    abstract fun setupTitle()

    abstract override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * Keeps only the first requested id and overwrites any earlier request. An empty id list
     * stores null and cancels it. The id is consumed when the next load is applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestShowThreadEvent(event: RequestShowThreadEvent.TwoColumns) {
        mOpenNextHelper.lastRequestOpenThread = event.threadIdList.firstOrNull()
    }

    private fun openRequestThreadIfNeeded() {
        val threadId = mOpenNextHelper.lastRequestOpenThread ?: return
        // Cleared before opening, so a later load does not open the same thread again.
        mOpenNextHelper.lastRequestOpenThread = null
        openThread(threadId)
    }

    /**
     * Does nothing without a view. The lookup is posted to the recycler view's queue rather than
     * run inline.
     */
    private fun openThread(threadId: Long) {
        val recyclerView = mViewBinding?.mRecyclerView ?: return

        recyclerView.post {
            val position = mDataModeHelper.adapter.getPosition(threadId)
            // The requested thread is not in the current list, so the host is told to leave it.
            if (position == RecyclerView.NO_POSITION) {
                callbacks?.onLeaveThread()
                return@post
            }
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position) as? MessageThreadAdapter.ThreadViewHolder
            // If the row is not bound, the pager opens by position. If it is bound, its click
            // handler runs as a user tap would.
            if (viewHolder == null) {
                notifyOnOpenThread(position)
            } else {
                viewHolder.triggerItemClick()
            }
        }
    }

    /**
     * Turns the helper's two flags into the base class's empty and shown states.
     */
    protected fun updateView() {
        // Update showing UI
        setContentEmpty(mDataModeHelper.isContentEmpty)
        setContentShown(mDataModeHelper.isWithContent)
    }

    /**
     * Checked by setupRefreshingEnable. False keeps both swipe layouts disabled whether or not
     * selection mode is active.
     */
    protected abstract val mIsEnableRefresh: Boolean

    override fun invalidateTitle() {
        setupTitle()
    }

    protected abstract fun onCreateToolbarMenu(toolbar: Toolbar)
    protected open fun onPrepareToolbarMenu(menu: Menu) {}

    /**
     * Tags the host toolbar with this fragment's hash code, sets the title, then clears and
     * rebuilds the menu before preparing it. Menu clicks are routed to onToolbarItemSelected.
     * Without a host toolbar, none of this runs.
     */
    private fun setupToolbar() {
        mToolbar = callbacks?.getRelatedToolbar(tag)
        val toolbar = mToolbar ?: return

        val hashCode = hashCode()
        ToolbarUtil.setTag(toolbar, hashCode)
        setupTitle()
        ToolbarUtil.clearMenuIfNecessary(toolbar, hashCode)
        onCreateToolbarMenu(toolbar)

        onPrepareToolbarMenu(toolbar.menu)
        toolbar.setOnMenuItemClickListener {
            onToolbarItemSelected(it)
        }
    }

    protected abstract fun onToolbarItemSelected(item: MenuItem): Boolean

    override fun handleBack(isFromAppIcon: Boolean): Boolean = false

    private val mAdapterEventListener = object : MessageThreadAdapter.EventListener {
        // A thread with more than one message opens the pager. A single-message thread opens the
        // draft editor when that message is a draft, and the pager otherwise. With a count of at
        // most 1, an empty preview list only logs, and two or more previews do nothing.
        override fun onItemClick(position: Int, thread: MessageThreadPreview) {
            val totalMessageCount = thread.totalCount
            if (totalMessageCount > 1) {
                notifyOnOpenThread(position)
            } else {
                val messagePreviewList = thread.messageList
                val size = messagePreviewList.size
                if (size == 0) {
                    SynoLog.d(LOG_TAG, "messagePreviewList.size() == 0")
                } else if (size == 1) {
                    val messagePreview = messagePreviewList[0]
                    if (messagePreview.isDraft) {
                        notifyOnOpenDraft(messagePreview.id)
                    } else {
                        notifyOnOpenThread(position)
                    }
                }
            }
        }

        // The action mode and bottom menu are refreshed first. Deselecting the last item then ends
        // selection mode.
        override fun onSelectionChanged() {
            mMyActionModeCallbacks.onChoiceChanged()
            if (adapter.selectedCount == 0) {
                leaveSelectionMode()
            }
        }

        override fun onEnterSelectionMode() {
            enterSelectionMode()
        }

        override fun applyAction(action: ActionHelper.Action, threadList: List<MessageThreadPreview>) {
            mActionHelper.applyAction(action, threadList)
        }
    }

    private fun notifyEnterSelectionMode() {
        callbacks?.onEnterSelectionMode(mMyActionModeCallbacks)
    }

    private fun notifyLeaveSelectionMode() {
        callbacks?.onLeaveSelectionMode()
    }

    /**
     * The bound row is marked read in the UI before the host check, so it changes even when no
     * host is present. The pager info starts at the tapped position. In two-column layout it goes
     * through convertToSinglePageInfo first.
     */
    private fun notifyOnOpenThread(position: Int) {
        (mViewBinding?.mRecyclerView?.findViewHolderForAdapterPosition(position) as? MessageThreadAdapter.ThreadViewHolder)?.setUiReadStatus(true)
        val callbacks = this.callbacks ?: return
        val threadAdapter = mDataModeHelper.adapter
        val threadOrderInfoList = ArrayList(threadAdapter.getThreadOrderInfoList(dataSourceInfo))
        // Derived from threadOrderInfoList by map, so both lists share indices.
        val threadIdList = ArrayList(threadOrderInfoList.map { info -> info.id })
        // Generate info
        val info = MultipleMessagePagerFragment.MultipleMessagePagerInfo(threadIdList, position, dataSourceInfo, threadOrderInfoList)
        val liveDataScrollTo = callbacks.onOpenThreadPager(
            if (MainActivity.isTwoColumns) {
                info.convertToSinglePageInfo()
            } else {
                info
            }
        )
        // The range of rows fully visible before opening is captured. With no LinearLayoutManager,
        // the range is empty.
        subscribeScrollTo(
            liveDataScrollTo = liveDataScrollTo,
            threadsVisibleRangeBeforeOpen = (mViewBinding?.mRecyclerView?.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                layoutManager.findFirstCompletelyVisibleItemPosition()..layoutManager.findLastCompletelyVisibleItemPosition()
            } ?: IntRange.EMPTY
        )
    }

    /**
     * Acts only in single-column layout, and observation follows this fragment's lifecycle. Each
     * ScrollInfo is either a position or a thread id resolved through the adapter. The list
     * scrolls only to targets outside the range. With 3..9, a target of 12 scrolls and 5 does not.
     * The default empty range is 1..0, which makes every target scroll.
     */
    @JvmOverloads
    fun subscribeScrollTo(
        liveDataScrollTo: LiveData<ScrollInfo>,
        threadsVisibleRangeBeforeOpen: IntRange = IntRange.EMPTY,
    ) {
        if (!MainActivity.isTwoColumns) {
            liveDataScrollTo.observe(this) { scrollInfo ->
                val id = scrollInfo.value
                val targetPos: Int = if (scrollInfo.type == ScrollInfo.ValueType.Position) {
                    scrollInfo.value.toInt()
                } else {
                    adapter.getPosition(id)
                }
                if (targetPos > threadsVisibleRangeBeforeOpen.last || threadsVisibleRangeBeforeOpen.first > targetPos) { // Only slide when currently on invisible threads
                    mViewBinding?.scrollToPos(targetPos)
                }
            }
        }
    }

    fun scrollToTop() {
        mViewBinding?.scrollToPos(0)
    }

    /**
     * Only logs and forwards. Without a host, nothing opens.
     */
    private fun notifyOnOpenDraft(messageId: Long) {
        SynoLog.i(LOG_TAG, "notifyOnOpenDraft messageId: $messageId")

        callbacks?.onOpenDraft(messageId, dataSourceInfo)
    }

    /**
     * Closes open swipes, recomputes refresh enablement and shows the bottom menu when a view
     * exists. It then starts the host action mode and switches the adapter into selection display.
     */
    private fun enterSelectionMode() {
        mViewBinding?.let {
            it.closeAllSwipe()
            it.setupRefreshingEnable()
            it.showActionMenu()
        }

        notifyEnterSelectionMode()
        adapter.setIsViewForSelectionMode(true)
    }

    /**
     * Reached directly and also from onDestroyActionMode. The adapter is switched and cleared
     * before setupRefreshingEnable, so refresh enablement reads the adapter's updated state.
     */
    internal fun leaveSelectionMode() {
        notifyLeaveSelectionMode()
        adapter.setIsViewForSelectionMode(false)
        adapter.clearSelection()
        mViewBinding?.let {
            it.hideActionMenu()
            it.setupRefreshingEnable()
        }
    }

    private val isInSelectionMode: Boolean
        get() = adapter.isInSelectionMode

    /**
     * A PublishSubject, so a subscriber receives only lists emitted after it subscribes.
     */
    private val mSubjectThreadListWithTarget = PublishSubject.create<List<ThreadOrderInfo>>()
    val observableThreadListWithTarget: Observable<List<ThreadOrderInfo>>
        get() = mSubjectThreadListWithTarget

    protected val mThreadListLoaderCallbacks = object : LoaderManager.LoaderCallbacks<ThreadListLoader.Result> {
        // Marks content as loading and refreshes the UI before the loader exists. It throws if the
        // fragment has no activity. Missing args fall back to the none data source.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<ThreadListLoader.Result> {
            mDataModeHelper.startLoadContent()
            updateView()
            return if (null == activity) {
                throw IllegalStateException("activity is null when onCreateLoader")
            } else {
                val dataSourceInfo = args?.let { DataSourceInfo.fromBundle(it) } ?: DataSourceInfo.generateByNone()
                val context = activity as Context
                ThreadListLoader(
                    context,
                    mDataSetManager,
                    dataSourceInfo,
                    UpdateIndicatorRequestStatusHandler(context)
                )
            }
        }

        override fun onLoadFinished(loader: Loader<ThreadListLoader.Result>, data: ThreadListLoader.Result) {
            // Search results are only shown once the network load is done
            val dataSourceInfo = data.dataSourceInfo
            // Any other data source applies every delivery. A search delivery before the network
            // finishes is dropped entirely, including stopping the refresh spinner.
            if(!dataSourceInfo.isForSearchResult || data.isNetworkDone) {
                mViewBinding?.let {
                    it.stopRefreshing()
                    it.setLoadingEnd()
                }
                val threadList = data.threadList
                val threadOrderInfoList = ThreadOrderInfo.convertToOrderInfoList(threadList, dataSourceInfo)
                mOpenNextHelper.postThreadListChangedEvent(
                    threadOrderInfoList, this@BaseThreadListFragment.javaClass
                )
                // Content is swapped before openRequestThreadIfNeeded, so the requested id is
                // looked up in the new list.
                mDataModeHelper.swapContent(data)
                openRequestThreadIfNeeded()

                // The empty text is set only when the result reports no threads, and it is not
                // reset otherwise.
                if (data.totalCount <= 0) {
                    mViewBinding?.mEmptyText?.setText(mEmptyTextRes)
                }

                // The whole ordered list is emitted once if any entry matches the target id.
                if (mTargetThreadId != 0L)  {
                    for (info in threadOrderInfoList) {
                        if (info.id == mTargetThreadId) {
                            mSubjectThreadListWithTarget.onNext(threadOrderInfoList)
                            break
                        }
                    }
                }

                // A reload that returns no threads ends selection mode, since nothing can remain
                // selected.
                if (isInSelectionMode) {
                    if (data.threadList.isEmpty()) {
                        leaveSelectionMode()
                    }
                }

                updateView()
            }
        }

        // Clears the adapter, which leaves the helper flags at no content and empty.
        override fun onLoaderReset(loader: Loader<ThreadListLoader.Result>) {
            mDataModeHelper.swapContent(null)
        }
    }

    protected abstract val mEmptyTextRes: Int

    /**
     * Returns mSeamLoaderManager when it is set, and otherwise the activity's loader manager.
     * requireActivity throws when the fragment is detached.
     */
    protected val supportLoaderManager: LoaderManager
        get() {
            mSeamLoaderManager?.let { return it }
            return requireActivity().supportLoaderManager
        }

    /**
     * Does nothing when no loader exists under this id or when the loader is not a
     * ThreadListLoader.
     */
    internal fun loadMore() {
        val loader = supportLoaderManager.getLoader<ThreadListLoader.Result>(mThreadLoaderId)
        if (loader is ThreadListLoader) {
            loader.loadMore()
        }
    }

    /**
     * Action-mode callback that places a select-all and deselect-all spinner in the contextual
     * bar. Its spinner adapter is published on a BehaviorSubject, so selection changes reach the
     * newest spinner even when they subscribe before or after it is created.
     */
    internal inner class SelectionActionMode : ActionMode.Callback {
        private var mDisposableSelectAdapter: Disposable? = null
        private val mSubjectSelectAdapter = BehaviorSubject.create<SpinnerSelectAdapter>()

        override fun onCreateActionMode(menuAction: ActionMode, menu: Menu): Boolean {
            LogUtil.logMessage("onCreateActionMode start $this")

            /* Inflate a "Select All/Deselect All" custom view at the left of the CAB */
            val context = activity as Context
            val customNav = View.inflate(context, R.layout.toolbar_spinner, null)
            val spinner = customNav.findViewById(R.id.spinner) as ReSelectableSpinner

            val list = ArrayList<String>()
            list.add(getString(R.string.select_all))
            list.add(getString(R.string.deselect_all))
            // The order puts select all at index 0 and deselect all at index 1, the same values as
            // SELECT_ALL and DESELECT_ALL.
            val array: Array<String> = list.toTypedArray()

            val localAdapter = SpinnerSelectAdapter(context, R.layout.toolbar_spinner_item, array)
            localAdapter.setDropDownViewResource(R.layout.toolbar_spinner_dropdown_item)
            // Capped with the adapter's item count at the moment the action mode is created.
            localAdapter.setMaxCount(adapter.itemCount)

            spinner.setAdapter(localAdapter)
            mSubjectSelectAdapter.onNext(localAdapter)

            menuAction.setCustomView(customNav)
            spinner.setOnItemSelectedListener(SpinnerItemSelectedListener(this))

            LogUtil.logMessage("onCreateActionMode done $this")
            return true
        }

        /**
         * Returning false reports that the menu was not changed.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        /**
         * When the host ends the action mode, the adapter selection and bottom menu are reset too.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            leaveSelectionMode()
        }

        internal fun selectAll() {
            adapter.setAllSelectionAs(true)
        }

        internal fun deselectAll() {
            adapter.setAllSelectionAs(false)
        }

        /**
         * Each call refreshes the bottom menu, disposes the previous subscription and subscribes
         * again. A BehaviorSubject replays its latest value, so the handler runs immediately with
         * the current spinner adapter if one exists, and otherwise waits for onCreateActionMode.
         */
        fun onChoiceChanged() {
            mViewBinding?.invalidateBottomMenuMenu()
            mDisposableSelectAdapter?.dispose()
            mDisposableSelectAdapter = mSubjectSelectAdapter.subscribe(ChoiceChangedHandler(this@BaseThreadListFragment))
        }

        fun release() {
            mDisposableSelectAdapter?.dispose()
        }

    }
    // end Class - SelectionActionMode

    inner class ViewBinding(context: Context, adapter: MessageThreadAdapter, refreshCallback: SwipeRefreshLayout.OnRefreshListener) {

        /**
         * Set in initRecyclerView. tryToPrefetch reads rows from it.
         */
        internal var mMessageThreadAdapter: MessageThreadAdapter? = null

        // swipe function ref
        private var mRecyclerViewSwipeManager: SynoRecyclerViewSwipeManager? = null
        private var mRecyclerViewTouchActionGuardManager: RecyclerViewTouchActionGuardManager? = null
        private lateinit var mLayoutManager: LinearLayoutManager
        private var mEndlessHelper: EndlessRecyclerOnScrollListener? = null
        private val mOnScrollListenerForPrefetch = PrefetchScrollListener(this)
        private val mOnChildAttachStateChangeListener = ChildAttachStateListener(this)

        /**
         * initRefresh reads both swipe layouts, so contentViewBinding and threadListPageBinding
         * must both be set before this class is constructed.
         */
        init {
            initRecyclerView(context, adapter)
            initRefresh(refreshCallback)
            initActionMenu()
        }

        /**
         * These getters read the current bindings on every access instead of caching views.
         */
        val mRecyclerView: RecyclerView
            get() = contentViewBinding.rvThreadList

        private val mSwipeRefreshLayout: SwipeRefreshLayout
            get() = contentViewBinding.swipeContainer

        internal val mActionMenuView: ActionMenuView
            get() = contentViewBinding.actionLayout

        private val swipeContainerEmptyBinding: NodataWithSwipeRefreshLayoutBinding
            get() = threadListPageBinding.swipeContainerEmpty

        private val mSwipeRefreshLayoutEmpty: SwipeRefreshLayout
            get() = swipeContainerEmptyBinding.root

        val mEmptyText: TextView
            get() = swipeContainerEmptyBinding.empty.emptyText

        /**
         * The layout manager is kept, because prefetch and the endless helper query visible
         * positions from it.
         */
        private fun initRecyclerView(context: Context, adapter: MessageThreadAdapter) {
            mLayoutManager = LinearLayoutManager(context)

            mMessageThreadAdapter = adapter

            mRecyclerView.apply {
                layoutManager = mLayoutManager
                itemAnimator = SwipeDismissItemAnimator()
                setHasFixedSize(true)
            }

            // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
            mRecyclerViewTouchActionGuardManager = RecyclerViewTouchActionGuardManager().apply {
                // Vertical scrolling is intercepted while the swipe-dismiss animation runs.
                setInterceptVerticalScrollingWhileAnimationRunning(true)
                isEnabled = true
            }
            (mRecyclerViewTouchActionGuardManager ?: return).attachRecyclerView(mRecyclerView)
            // swipe manager
            val swipeManager = SynoRecyclerViewSwipeManager()

            // Here, wrap this adapter class with WrapperAdapter
            // (decorate the adapter). During this processing,
            // if the incoming "adapter" implements
            // some comfortable listeners (ex: SwipeableItemSwipeEventListener)/
            // internal listeners are automatically set up.
            mRecyclerView.adapter = swipeManager.createWrappedAdapter(adapter) //wrap for swiping
            // The recycler view receives the wrapped adapter rather than the raw one, and the
            // swipe manager is attached afterwards.
            swipeManager.attachRecyclerView(mRecyclerView)

            mRecyclerViewSwipeManager = swipeManager

            // setLoadingEnd clears this helper's loading flag after each applied load.
            mEndlessHelper = EndlessHelper(this, this@BaseThreadListFragment, mLayoutManager)
            mRecyclerView.apply {
                addOnScrollListener(mEndlessHelper ?: return)
                addOnScrollListener(mOnScrollListenerForPrefetch)
                addOnChildAttachStateChangeListener(mOnChildAttachStateChangeListener)
            }
        }

        internal fun scrollToPos(pos: Int) = mRecyclerView.scrollToPosition(pos)

        /**
         * Both layouts get the same listener and colors, so a pull starts a refresh whether the
         * list or the empty view is showing.
         */
        private fun initRefresh(refreshCallback:SwipeRefreshLayout.OnRefreshListener) {
            mSwipeRefreshLayout.apply {
                setOnRefreshListener(refreshCallback)
                setColorSchemeResources(R.color.AC4)
                setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bg)
            }

            mSwipeRefreshLayoutEmpty.apply {
                setOnRefreshListener(refreshCallback)
                setColorSchemeResources(R.color.AC4)
                setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bg)
            }

            // The initial enabled state follows mIsEnableRefresh and the current selection mode.
            setupRefreshingEnable()
        }

        internal fun stopRefreshing() {
            // Both spinners are stopped, since either layout may have started the refresh.
            mSwipeRefreshLayout.isRefreshing = false
            mSwipeRefreshLayoutEmpty.isRefreshing = false
        }

        /**
         * Refreshing is enabled only when the page allows it and it is not in selection mode.
         */
        internal fun setupRefreshingEnable() = when {
            // For example, with refresh allowed but selection mode on, both layouts are disabled.
            // With refresh allowed and no selection, both are enabled.
            !mIsEnableRefresh || isInSelectionMode -> {
                disableRefreshing()
            }
            else -> {
                enableRefreshing()
            }
        }

        private fun enableRefreshing() {
            mSwipeRefreshLayout.isEnabled = true
            mSwipeRefreshLayoutEmpty.isEnabled = true
        }

        private fun disableRefreshing() {
            mSwipeRefreshLayout.isEnabled = false
            mSwipeRefreshLayoutEmpty.isEnabled = false
        }

        /**
         * Does nothing once release has nulled the swipe manager.
         */
        internal fun closeAllSwipe() {
            val swipeManager = mRecyclerViewSwipeManager
            if (swipeManager != null) {
                swipeManager.closeAllSwipe()
            }
        }

        internal fun setLoadingEnd() {
            mEndlessHelper?.setIsInLoading(false)
        }

        internal fun showActionMenu() {
            mActionMenuView.visibility = View.VISIBLE
        }

        internal fun hideActionMenu() {
            mActionMenuView.visibility = View.GONE
        }

        private fun initActionMenu() {
            val activity = activity
            // The listener receives the fragment's activity, which may be null here.
            mActionMenuView.setOnHierarchyChangeListener(ActionMenuHierarchyChangeListener(this, activity))

            val menu = mActionMenuView.menu
            // The selection menu callback is attached only when the menu is a MenuBuilder.
            if (menu is MenuBuilder) {
                menu.setCallback(ActionMenuCallback(this, this@BaseThreadListFragment))
            }

            // initial bottom menu, it may be invisible in startup but still need to inflate
            activity?.menuInflater?.inflate(R.menu.thread_list_selection, mActionMenuView.menu)
            // Sets the initial item visibility from the current selection, which hides every item
            // when nothing is selected.
            invalidateBottomMenuMenu()
        }

        /**
         * Defaults to the action menu view's own menu.
         */
        internal fun invalidateBottomMenuMenu(menu: Menu = mActionMenuView.menu) = updateBottomMenu(menu = menu)

        /**
         * An empty selection hides every item. Otherwise each item's visibility comes from the
         * data source and three all-selected flags. For example, one starred and one unstarred
         * thread show star and hide unstar. If any selected thread is a local draft, the label,
         * star, unstar, read and unread items are all hidden.
         */
        private fun updateBottomMenu(menu: Menu) {
            val messageThreadPreviewList = getSelectedThreadList()
            val isEnable: Boolean

            // when no item was selected or no any item at all
            if (messageThreadPreviewList.isEmpty()) {
                isEnable = false
                for (i in 0 until menu.size()) {
                    menu.getItem(i).isVisible = isEnable
                }
            } else {
                var isAllNonLocal = true
                var isAllStar = true
                var isAllRead = true

                for (messageThreadPreview in messageThreadPreviewList) {
                    if (!messageThreadPreview.isStarred) {
                        isAllStar = false
                    }

                    if (messageThreadPreview.isWithUnread) {
                        isAllRead = false
                    }

                    if (messageThreadPreview.isLocalDraft) {
                        isAllNonLocal = false
                    }
                }

                updateMenuDependsOnDataSource(menu)
                updateMenuItemLabel(menu, isAllNonLocal)
                updateMenuItemStar(menu, isAllNonLocal, isAllStar)
                updateMenuItemRead(menu, isAllNonLocal, isAllRead)
            }
        }

        /**
         * Delete, delete forever and discard follow the data source: trash or junk shows delete
         * forever, drafts show discard, and other sources show delete when it is allowed. In label
         * views, archive moves to the overflow.
         */
        private fun updateMenuDependsOnDataSource(menu: Menu) {
            val dataSourceInfo = dataSourceInfo
            val menuItem                = menu.findItem( R.id.menu_item_move_to_mailbox)
            val menuItemArchive         = menu.findItem( R.id.menu_item_archive)
            val menuItemRemoveLabel     = menu.findItem( R.id.menu_item_remove_current_label)
            val menuItemSpam            = menu.findItem( R.id.menu_item_spam)
            val menuItemNotSpam         = menu.findItem( R.id.menu_item_not_spam)
            val menuItemDelete          = menu.findItem( R.id.menu_item_delete)
            val menuItemDeleteForever   = menu.findItem( R.id.menu_item_delete_forever)
            val menuItemDiscardDraft    = menu.findItem( R.id.menu_item_discard_draft)
            val menuItemRemoveScheduleSend = menu.findItem( R.id.menu_item_cancel_schedule_send)

            menuItemDelete.isVisible = dataSourceInfo.isWithActionDelete
                    && !dataSourceInfo.isForTrashOrJunk
                    && !dataSourceInfo.isForDraft
            menuItemDeleteForever.isVisible = dataSourceInfo.isForTrashOrJunk
            menuItemDiscardDraft.isVisible = dataSourceInfo.isForDraft

            if (dataSourceInfo.isForLabelOrLabelFilter) {
                menuItemArchive.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            } else {
                menuItemArchive.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }

            menuItem.isVisible = dataSourceInfo.isWithActionMoveToMailbox
            menuItemArchive.isVisible = dataSourceInfo.isWithActionArchive(mMailboxManager)
            menuItemRemoveLabel.isVisible = dataSourceInfo.isForLabelOrLabelFilter
            menuItemSpam.isVisible = dataSourceInfo.isWithActionSpam
            menuItemNotSpam.isVisible = dataSourceInfo.isWithActionNotSpam
            menuItemRemoveScheduleSend.isVisible = dataSourceInfo.isForScheduleSend
        }

        private fun updateMenuItemLabel(menu: Menu, isAllNonLocal: Boolean) {
            val menuItem = menu.findItem(R.id.menu_item_label)
            menuItem.isVisible = isAllNonLocal
        }

        private fun updateMenuItemStar(menu: Menu, isAllNonLocal: Boolean, isAllStar: Boolean) {
            val menuItemStar = menu.findItem(R.id.menu_item_star)
            val menuItemUnstar = menu.findItem(R.id.menu_item_unstar)

            menuItemStar.isVisible = isAllNonLocal && !isAllStar
            menuItemUnstar.isVisible = isAllNonLocal && isAllStar
        }

        private fun updateMenuItemRead(menu: Menu, isAllNonLocal: Boolean, isAllRead: Boolean) {
            val menuItemRead = menu.findItem(R.id.menu_item_read)
            val menuItemUnread = menu.findItem(R.id.menu_item_unread)

            menuItemRead.isVisible = isAllNonLocal && !isAllRead
            menuItemUnread.isVisible = isAllNonLocal && isAllRead
        }

        /**
         * Maps selected positions to threads and skips any position where getItem returns null.
         */
        internal fun getSelectedThreadList(): List<MessageThreadPreview> {
            val selectedPosition = adapter.selectedPosition
            return selectedPosition.mapNotNull {
                adapter.getItem(it)
            }
        }

        // Prefetch the visible threads plus a few around them
        internal fun tryToPrefetch() {
            // Visible rows plus EXTRA_PREFETCH_COUNT on each side. First visible 10 and last 17
            // give positions 5 through 22. Positions where getItem returns null are skipped.
            val threadList = ArrayList<MessageThreadPreview>()
            val first = mLayoutManager.findFirstVisibleItemPosition() - EXTRA_PREFETCH_COUNT
            val last = mLayoutManager.findLastVisibleItemPosition() + EXTRA_PREFETCH_COUNT

            for (position in first..last) {
                mMessageThreadAdapter?.getItem(position)?.let { thread ->
                    threadList.add(thread)
                }
            }

            mDataSetManager.tryToPrefetch(threadList)
        }

        /**
         * Releases the guard and swipe managers and removes decorations. Setting the adapter to
         * null lets the wrapper adapter release as well.
         */
        internal fun release() {
            mRecyclerViewTouchActionGuardManager?.release()
            mRecyclerViewTouchActionGuardManager = null

            mRecyclerViewSwipeManager?.release()
            mRecyclerViewSwipeManager = null

            removeItemDecorations()

            //  Wrap adapter by WrapperAdapter and it need this to release
            mRecyclerView.adapter = null
        }

        /**
         * Removes index 0 once for each decoration counted at the start, so shifting indices do
         * not cause any decoration to be skipped.
         */
        private fun removeItemDecorations() = mRecyclerView.apply {
            for (i in 0 until itemDecorationCount) {
                removeItemDecorationAt(0)
            }
        }
    }


    companion object {
        private const val LOG_TAG = "BaseThreadListFragment"

        /**
         * These spinner indices match the order of the list built in onCreateActionMode.
         */
        internal const val SELECT_ALL = 0
        internal const val DESELECT_ALL = 1
        /**
         * Extra rows on each side of the visible range that tryToPrefetch includes.
         */
        private const val EXTRA_PREFETCH_COUNT = 5

        // save selection mode status for fragment re-create (eg. orientation changing)
        private const val STATE_KEY__IS_SELECTION_MODE = "selection_mode"
        private const val STATE_KEY__SELECTION_POSITION = "selection_position" // for restoring selected items
    }
}
