/*
 * Shows a swipeable pager of message threads, with one child view fragment per thread id, and
 * keeps that list in step with thread-list events while it is open. onCreate reads the arguments
 * built by MultipleMessagePagerInfo or the notification factory into the adapter and
 * openNextHelper. The view lifecycle then wires ViewPager2 to that adapter. A page change posts
 * the selected thread id to a LiveData that every created child observes; the matching child
 * becomes currentFragment, and onFragmentSelected subscribes to its leave and go-next signals.
 * Event-bus registration runs from onCreate to onDestroy, while view-bound subscriptions end in
 * onDestroyView.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.zalvono.dsmail.R
import com.zalvono.dsmail.activities.MainActivity
import com.zalvono.dsmail.databinding.FragmentMultipleMessagePagerBinding
import com.zalvono.dsmail.ext.LiveDataExt
import com.zalvono.dsmail.ext.requireArgument
import com.zalvono.dsmail.model.data.ThreadOrderInfo
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.datachanged.RequestShowThreadEvent
import com.zalvono.dsmail.model.datachanged.ThreadListChangedEvent
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.OpenNextHelper
import com.zalvono.dsmail.util.PersonalizeToolbarHelper
import com.zalvono.dsmail.util.ToolbarUtil
import com.zalvono.dsmail.widget.recyclerview.ScrollInfo

import io.reactivex.disposables.Disposable

import javax.inject.Inject

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MultipleMessagePagerFragment :
    BaseFragment(),
    IfMailFragment {
    private var _viewBinding: FragmentMultipleMessagePagerBinding? = null
    /**
     * Throws IllegalStateException if used before onCreateView or after onDestroyView, so code
     * that can run without a view checks _viewBinding instead.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)
    private val viewPager get() = viewBinding.viewPager

    private lateinit var dataSourceInfo: DataSourceInfo
    private lateinit var adapter: MultipleMessagePagerAdapter

    /**
     * Decides which thread-list events this pager accepts; see onThreadListChanged.
     */
    private var isFromSearch: Boolean = false

    /**
     * Page shown when the view is first created, read from the arguments in onCreate.
     */
    private var startPos = 0

    private var toolbar: Toolbar? = null
    private var callbacks: IfFragmentCallbacks? = null
    /**
     * Both subscriptions belong to the current child and are replaced on each selection, so only
     * one child's signals are handled at a time.
     */
    private var disposableOnLeave: Disposable? = null
    private var disposableOnGoNextThread: Disposable? = null

    /**
     * Posts where the user left the pager: a thread id from handleBack, or a page position from a
     * child's leave signal.
     */
    private val mutableLiveDataOnLeave = MutableLiveData<ScrollInfo>()
    val liveDataOnLeave: LiveData<ScrollInfo> get() = mutableLiveDataOnLeave

    @Inject
    internal lateinit var openNextHelper: OpenNextHelper.MessagePager

    override fun setupFragmentComponent() {
        userFragmentComponent.inject(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with ClassCastException if the parent fragment does not implement
        // IfFragmentCallbacks.
        callbacks = getCallbacks()

        isFromSearch = false
        //Not start from search if under thread fragment
        val fragmentManager = parentFragmentManager
        // Scans the back stack from its oldest entry, and the first entry named either
        // "open_thread" or "open_search" decides. For example, [open_search, open_thread] gives
        // true because open_search is reached first; if neither name is present, the value stays
        // false.
        for (i in 0 until fragmentManager.backStackEntryCount) {
            val entry = fragmentManager.getBackStackEntryAt(i)
            if (entry.name == "open_thread") {
                isFromSearch = false
                break
            } else if (entry.name == "open_search") {
                isFromSearch = true
                break
            }
        }
    }

    fun getCallbacks(): IfFragmentCallbacks {
        if (parentFragment !is IfFragmentCallbacks) {
            throw ClassCastException("parentFragment must implement " + IfFragmentCallbacks::class.java)
        }

        return parentFragment as IfFragmentCallbacks
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = requireArgument()
        // A missing data-source bundle falls back to an empty Bundle rather than failing.
        val dataSourceInfoBundle = args.getBundle(KEY__DATA_SOURCE) ?: Bundle()
        this.dataSourceInfo = DataSourceInfo.fromBundle(dataSourceInfoBundle)
        val ids = args.getSerializable(KEY__THREAD_IDS) as? ArrayList<*>
        // Elements that are not Long are dropped; a missing list yields an empty pager.
        val threadIds = ids?.mapNotNull { it as? Long } ?: ArrayList()

        val idOrder = args.getSerializable(KEY__THREAD_ID_ORDER) as? ArrayList<*>
        val threadIdOrder =
            idOrder?.mapNotNull { it as? ThreadOrderInfo } ?: ArrayList()
        // The helper's order must be set before any event arrives, because setList compares new
        // orders against it.
        openNextHelper.updateThreadOrder(threadIdOrder, dataSourceInfo)

        adapter = MultipleMessagePagerAdapter(dataSourceInfo, this::onFragmentSelected, this)
        adapter.setItems(threadIds)

        startPos = args.getInt(KEY__POSITION)
        // Only newInstanceForNavigationMailInfo writes this key, so only notification launches
        // give the adapter a start fragment.
        if (args.containsKey(KEY__START_THREAD_ID)) {
            val startThreadId = args.getLong(KEY__START_THREAD_ID)
            val targetMessageId = args.getLong(KEY__TARGET_MESSAGE_ID, 0)
            val treatTargetAsExist = args.getBoolean(KEY__TREAT_TARGET_AS_EXIST, false)
            adapter.setNotificationInfo(startThreadId, targetMessageId, treatTargetAsExist)
        }

        openNextHelper.isJustFromNotification = args.getBoolean(KEY__JUST_FROM_NOTIFICATION, false)

        openNextHelper.registerEventBus(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onThreadListChanged(event: ThreadListChangedEvent) {
        // Once a leave has been requested because no next thread exists, later list changes are
        // ignored.
        if (openNextHelper.alreadyRequestLeaveFlag) {
            return
        }
        // Only events from the same origin as this pager apply: events from the search list when
        // opened from search, and non-search events otherwise.
        val isFromSearchEvent = event.source == SearchFragment::class.java.name
        if (isFromSearch != isFromSearchEvent) {
            return
        }
        val args = arguments ?: Bundle()
        // Stores the latest order in the arguments, which onCreate reads back when the fragment is
        // recreated.
        args.putSerializable(KEY__THREAD_ID_ORDER, ArrayList(event.threadOrderInfoList))

        // While the pager is just from a notification, list updates are not applied until
        // updateThreadListForNavigateTargetMail clears the flag.
        if (!openNextHelper.isJustFromNotification) {
            val fragment = adapter.currentFragment
            if (fragment == null || !fragment.skipUpdatePagerList()) {
                // The first id recorded for undo is preferred as the thread to keep showing.
                val undoThreadId = openNextHelper.getUndoThreadIds().firstOrNull()
                val checkToShowMessage = true
                setList(event.threadOrderInfoList, checkToShowMessage, undoThreadId)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestShowThreadEvent(event: RequestShowThreadEvent.SingleColumn) {
        // Records the ids for the next onThreadListChanged call, which picks the first one as its
        // target.
        openNextHelper.updateUndoThreadIds(event.threadIdList)
    }

    fun updateThreadListForNavigateTargetMail(threadOrderInfoList: List<ThreadOrderInfo>) {
        // Clears the notification flag in both the helper and the arguments, so list events apply
        // from now on and after recreation.
        openNextHelper.isJustFromNotification = false
        arguments?.putBoolean(KEY__JUST_FROM_NOTIFICATION, false)
        val checkToShowMessage = false
        val undoTargetThreadId = null
        setList(threadOrderInfoList, checkToShowMessage, undoTargetThreadId)
    }

    fun setList(
        newThreadOrderList: List<ThreadOrderInfo>,
        checkToShowMessage: Boolean = false,
        undoTargetThreadId: Long? = null
    ) {
        // Read before updateThreadOrder replaces it, so the two orders can be compared.
        val oldThreadOrder = openNextHelper.getThreadOrder()
        val newThreadOrder =
            openNextHelper.updateThreadOrder(newThreadOrderList, dataSourceInfo)

        // skip if all thread id same
        val isSame = newThreadOrder == oldThreadOrder
        // skip if MainActivity.isTwoColumns == true
        if (MainActivity.isTwoColumns || isSame || !isAdded) {
            return
        }
        // Without a view only the adapter's ids are updated; the pager picks them up when the view
        // is created again.
        if (_viewBinding == null) {
            adapter.setItems(newThreadOrder.map { it.id })
            return
        }

        // Captured before the items are replaced, because afterwards the same index may hold
        // another thread.
        val oldNotReadThreadId = adapter.getThreadId(viewPager.currentItem)
        var notReadThreadId = undoTargetThreadId ?: oldNotReadThreadId
        val newThreadIds = newThreadOrder.map { it.id }

        adapter.setItems(newThreadIds)
        val currentPosition = viewPager.currentItem
        // Try target thread not removed
        if (!newThreadIds.contains(notReadThreadId)) {
            notReadThreadId = adapter.getThreadId(currentPosition)
        }
        val position = adapter.getPosition(notReadThreadId)
        // Makes the child for this id current even when the page index did not change, which
        // onPageSelected would not report.
        adapter.postThreadSelected(notReadThreadId)

        viewPager.setCurrentItem(position, false)
        // Item ids are thread ids, so the adapter keeps children whose ids remain and drops the
        // others.
        adapter.notifyDataSetChanged()

        val showingThreadId = adapter.getThreadId(viewPager.currentItem)
        // show toast when the showing thread stays the same and is not the undo target
        val isTargetChanged = (undoTargetThreadId == null ||
            showingThreadId != undoTargetThreadId)
        // The toast appears only for list events, when the same thread is still showing and it is
        // not the undo target. For example, if 7 stays on screen with no undo target, the toast
        // shows; if the undo target 9 becomes visible, it does not.
        if (checkToShowMessage && isTargetChanged && showingThreadId == oldNotReadThreadId) {
            // check if context exist
            val context = context ?: return
            Toast.makeText(
                context,
                R.string.str_thread_list_updated,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _viewBinding = FragmentMultipleMessagePagerBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        // The callback is registered before the adapter is set, so the initial selection of
        // startPos also reaches the children.
        viewPager.registerOnPageChangeCallback(adapter.pageChangeCallback)
        viewPager.adapter = adapter
        // Keeps one neighbour on each side alive; each created child observes the selection
        // LiveData.
        viewPager.offscreenPageLimit = 1
        viewPager.setCurrentItem(startPos, false)
    }

    private fun setupToolbar() {
        val fragment = callbacks ?: return
        val toolbarResult = fragment.getRelatedToolbar(tag)
        val hashCode = hashCode()
        // The same hashCode is passed to clearMenuIfNecessary here and in onDestroyView, and to
        // children in setAsShow, tying menu changes to this instance.
        ToolbarUtil.setTag(toolbarResult, hashCode)
        if (toolbarResult != null) {
            ToolbarUtil.clearMenuIfNecessary(toolbarResult, hashCode)

            val personalizedToolbar = PreferenceUtilities.getPersonalizeToolbar()
            PersonalizeToolbarHelper.inflatePersonalizedMenu(toolbarResult, personalizedToolbar)

            toolbar = toolbarResult
        } else {
            LogUtil.e(LOG_TAG, "toolbar is null")
        }
    }

    override fun onDestroyView() {
        disposableOnLeave?.dispose()
        disposableOnGoNextThread?.dispose()

        // Clearing currentFragment lets a recreated view build the notification start fragment
        // again in createFragment.
        adapter.release()

        viewPager.unregisterOnPageChangeCallback(adapter.pageChangeCallback)
        viewPager.adapter = null

        // Runs before the binding is cleared, while the view-bound fields are still in use.
        ToolbarUtil.clearMenuIfNecessary(toolbar, hashCode())
        toolbar = null

        _viewBinding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Events still arrive while the view is gone; setList then only updates the adapter's ids.
        openNextHelper.unregisterEventBus(this)
    }

    // as [IfMailFragment]
    override fun handleBack(isFromAppIcon: Boolean): Boolean {
        // Gives the visible child the first chance to consume back.
        val fragment = adapter.currentFragment
        if (fragment != null && fragment.handleBack(isFromAppIcon)) {
            return true
        }

        val threadId = adapter.getThreadId(viewPager.currentItem)
        val scrollInfo = ScrollInfo(threadId, ScrollInfo.ValueType.Id)
        // Returning false lets the host handle back, and the host can scroll its list to this
        // thread id.
        with(LiveDataExt) { mutableLiveDataOnLeave.post(scrollInfo) }

        return false
    }

    // as [IfMailFragment]
    override fun invalidateTitle() {}

    private fun onFragmentSelected(fragment: MultipleMessageViewFragment) {
        // The pager's toolbar is handed to the newly selected child.
        fragment.setAsShow(toolbar, hashCode())
        disposableOnLeave?.dispose()
        disposableOnLeave =
            fragment.completableOnLeave.subscribe {
                // Reports the page position of the child that signalled the leave, not the current
                // page.
                val pos = adapter.getPosition(fragment.threadId)
                val scrollInfo = ScrollInfo(pos.toLong(), ScrollInfo.ValueType.Position)
                with(LiveDataExt) { mutableLiveDataOnLeave.post(scrollInfo) }
            }
        disposableOnGoNextThread?.dispose()
        disposableOnGoNextThread =
            fragment.completableOnGoNextThread.subscribe {
                // open next thread
                val threadOrderList = openNextHelper.getThreadOrder()
                val threadId = adapter.getThreadId(viewPager.currentItem)
                val currentPosition = threadOrderList.indexOfFirst { it.id == threadId }
                val targetPosition = currentPosition + 1
                // An example: with order [A,B,C] and C showing, the current index is 2, the target
                // is 3 and equals the size, so a leave is requested and the child is told the list
                // is empty. An id missing from the order also ends here.
                if (currentPosition == -1 || targetPosition >= threadOrderList.size) {
                    openNextHelper.alreadyRequestLeaveFlag = true
                    adapter.currentFragment?.notifyEmptyThread()
                } else if (!MainActivity.isTwoColumns) {
                    // Removing the current thread makes setList fall back to the next one at the
                    // same index. For example, [A,B,C] with B showing becomes [A,C], and C is
                    // shown.
                    threadOrderList.removeAt(currentPosition)
                    setList(threadOrderList)
                } else {
                    val targetId = threadOrderList[targetPosition].id
                    // In two columns setList would return early, so the next thread is opened
                    // through an event instead.
                    openNextHelper.postShowThreadEventForTwoColumns(targetId)
                }
            }
    }

    /**
     * Pages one MultipleMessageViewFragment per thread id, and tracks which child is current
     * through a shared LiveData of the selected id.
     */
    class MultipleMessagePagerAdapter(
        private val dataSourceInfo: DataSourceInfo,
        private val fragmentSelectedCallback: (
            MultipleMessageViewFragment
        ) -> Unit,
        fragment: Fragment,
    ) :
        FragmentStateAdapter(fragment) {
        /**
         * Set only through setNotificationInfo; 0 means no start thread was given.
         */
        private var startThreadId: Long = 0
        private var targetMessageId: Long = 0
        private var treatTargetAsExist = false

        /**
         * Set only from the selection observer, and cleared by release.
         */
        var currentFragment: MultipleMessageViewFragment? = null
            private set

        private val threadIds = mutableListOf<Long>()

        fun setItems(newThreadIds: List<Long>) {
            threadIds.apply {
                clear()
                addAll(newThreadIds)
            }
        }

        fun setNotificationInfo(
            startThreadId: Long,
            targetMessageId: Long,
            treatTargetAsExist: Boolean
        ) {
            this.startThreadId = startThreadId
            this.targetMessageId = targetMessageId
            this.treatTargetAsExist = treatTargetAsExist
        }

        private fun getStartFragment(): MultipleMessageViewFragment {
            return MultipleMessageViewFragment.newInstance(
                startThreadId,
                targetMessageId,
                dataSourceInfo,
                true,
                treatTargetAsExist
            )
        }

        override fun createFragment(position: Int): Fragment {
            val threadId = getThreadId(position)
            val fragment =
                if (currentFragment == null && threadId == startThreadId) {
                    getStartFragment()
                } else {
                    MultipleMessageViewFragment.newInstance(threadId, dataSourceInfo)
                }

            // The observer is bound to the child's lifecycle, and LiveData hands the latest
            // selected id to a child once it starts, so a page created after the selection can
            // still become current.
            mutableLiveDataThreadSelected.observe(fragment) { selectedThreadId ->
                // skip if already receive
                if (currentFragment == fragment) return@observe

                if (selectedThreadId != null && selectedThreadId == threadId) {
                    currentFragment?.let {
                        FirebaseEventUtil.logMessageSwipe()
                        // The previous child is told it is leaving before the new one is shown,
                        // and the swipe is logged.
                        it.setAsLeave()
                    }
                    fragmentSelectedCallback.invoke(fragment)
                    currentFragment = fragment
                }
            }

            return fragment
        }

        fun release() {
            currentFragment = null
        }

        /**
         * Holds only the latest selected id, which both onPageSelected and postThreadSelected post
         * to.
         */
        private val mutableLiveDataThreadSelected = MutableLiveData<Long?>()

        fun postThreadSelected(threadId: Long) {
            with(LiveDataExt) { mutableLiveDataThreadSelected.post(threadId) }
        }

        override fun getItemCount(): Int = threadIds.size

        /**
         * Stable ids equal to thread ids let FragmentStateAdapter keep or discard children by
         * thread, not by index.
         */
        override fun getItemId(position: Int): Long = getThreadId(position)

        override fun containsItem(itemId: Long) = threadIds.contains(itemId)

        val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val threadId = getThreadId(position)
                with(LiveDataExt) { mutableLiveDataThreadSelected.post(threadId) }
            }
        }

        /**
         * Returns 0L for any index outside the list, such as on an empty list.
         */
        fun getThreadId(position: Int): Long {
            return if (position in threadIds.indices) {
                threadIds[position]
            } else {
                0L
            }
        }

        /**
         * Returns -1 when the thread is not in the list.
         */
        fun getPosition(threadId: Long): Int = threadIds.indexOf(threadId)
    }

    /**
     * Carries the thread ids, start position, data source and order that a pager is built from,
     * and writes them to the argument keys read in onCreate.
     */
    class MultipleMessagePagerInfo(
        private val threadIds: ArrayList<Long>,
        private val startPos: Int,
        internal val dataSourceInfo: DataSourceInfo,
        private val threadIdOrder: ArrayList<ThreadOrderInfo>
    ) {
        fun convertToSinglePageInfo(): MultipleMessagePagerInfo {
            // Keeps only the start thread, falling back to the first id and then to 0L. For
            // example, ids [3,8,12] with startPos 1 become [8], and startPos 5 gives [3]. The full
            // order is kept for going to the next thread.
            val currentId = threadIds.getOrNull(startPos) ?: threadIds.firstOrNull() ?: 0L
            val newIds = arrayListOf(currentId)
            return MultipleMessagePagerInfo(
                newIds,
                0,
                dataSourceInfo,
                threadIdOrder
            )
        }

        internal fun toBundle(): Bundle {
            return Bundle().also {
                // The notification keys are not written here, so a pager built from this class
                // gets no start fragment.
                it.putSerializable(KEY__THREAD_IDS, threadIds)
                it.putSerializable(KEY__THREAD_ID_ORDER, threadIdOrder)
                it.putInt(KEY__POSITION, startPos)
                it.putBundle(KEY__DATA_SOURCE, dataSourceInfo.toBundle())
            }
        }
    }

    companion object {
        private const val LOG_TAG = "MultipleMessagePagerFragment"

        /**
         * These three keys are public, unlike the rest, because code outside this class uses them
         * by name.
         */
        const val KEY__THREAD_ID_ORDER = "THREAD_ID_ORDER"
        const val KEY__JUST_FROM_NOTIFICATION = "JUST_FROM_NOTIFICATION"
        const val KEY__TREAT_TARGET_AS_EXIST = "TREAT_TARGET_AS_EXIST"

        private const val KEY__DATA_SOURCE = "DATA_SOURCE"
        private const val KEY__THREAD_IDS = "THREAD_IDS"
        private const val KEY__POSITION = "POSITION"
        private const val KEY__START_THREAD_ID = "START_THREAD_ID"
        private const val KEY__TARGET_MESSAGE_ID = "TARGET_MESSAGE_ID"

        @JvmStatic
        fun newInstance(info: MultipleMessagePagerInfo): MultipleMessagePagerFragment {
            return newInstance(info.toBundle())
        }

        /**
         * Opens a single thread with a target message, marked as just from a notification.
         */
        @JvmStatic
        fun newInstanceForNavigationMailInfo(
            threadId: Long,
            messageId: Long,
            dataSourceInfo: DataSourceInfo,
            treatTargetAsExist: Boolean = false
        ): MultipleMessagePagerFragment {
            val threadIdList = arrayListOf(threadId)
            // The order holds only this thread, so a go-next signal finds no following thread and
            // requests leaving.
            val threadOrderList = arrayListOf(
                ThreadOrderInfo(
                    threadId,
                    0L
                )
            )
            val bundle = MultipleMessagePagerInfo(
                threadIdList, 0,
                dataSourceInfo, threadOrderList
            ).toBundle()
            bundle.putLong(KEY__START_THREAD_ID, threadId)
            bundle.putLong(KEY__TARGET_MESSAGE_ID, messageId)
            // Marks the pager as just from a notification, which holds off list events until
            // updateThreadListForNavigateTargetMail runs.
            bundle.putBoolean(KEY__JUST_FROM_NOTIFICATION, true)
            bundle.putBoolean(KEY__TREAT_TARGET_AS_EXIST, treatTargetAsExist)
            return newInstance(bundle)
        }

        /**
         * Both public factories pass through here, so arguments are always set on a new instance.
         */
        private fun newInstance(bundle: Bundle): MultipleMessagePagerFragment {
            return MultipleMessagePagerFragment().also {
                it.arguments = bundle
            }
        }
    }
}
