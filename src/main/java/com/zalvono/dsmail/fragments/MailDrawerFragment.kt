/*
 * Shows the navigation drawer menu as an expandable list, keeps it current with mailbox, label and
 * priority mailbox changes, and saves which groups are expanded. onCreate subscribes to the
 * managers and passes each change to the injected adapter. onViewCreated wraps that adapter in an
 * expandable item manager, restores expansion, and then watches the wrapped adapter to write
 * expansion changes back to SlideMenuConfigManager. Adapter events go to the host callbacks.
 * onDestroyView frees what onViewCreated built, and onDestroy disposes what onCreate subscribed.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.magiepooh.recycleritemdecoration.ItemDecorations
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.SlideMenuItemAdapter
import com.zalvono.dsmail.databinding.FragmentDrawerMenuBinding
import com.zalvono.dsmail.log.SynoLog
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager
import com.zalvono.dsmail.util.MailInsetsHelper
import com.zalvono.dsmail.util.PriorityMailboxManager
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class MailDrawerFragment : BaseDrawerFragment() {

    private var mRecyclerView: RecyclerView? = null

    /**
     * Created in setupExpandableItemManager and released in onDestroyView; while it is null, the
     * safe calls through it do nothing.
     */
    private var mRecyclerViewExpandableItemManager: RecyclerViewExpandableItemManager? = null
    /**
     * The adapter actually set on the RecyclerView; it wraps mAdapter, and the observer registered
     * on it drives persistence of group expansion.
     */
    private var mWrappedAdapter: RecyclerView.Adapter<*>? = null

    /**
     * These subscriptions run from onCreate to onDestroy, so they outlive each view while mAdapter
     * keeps receiving change notices.
     */
    private var mDisposableOnMailboxChange: Disposable? = null
    private var mDisposableOnLabelChange: Disposable? = null

    @Inject
    lateinit var mMailboxManager: MailboxManager
    @Inject
    lateinit var mLabelManager: LabelManager
    @Inject
    lateinit var mSlideMenuConfigManager: SlideMenuConfigManager
    @Inject
    lateinit var mAdapter: SlideMenuItemAdapter
    @Inject
    lateinit var mPriorityMailboxManager: PriorityMailboxManager

    /**
     * Every callback uses a safe call, so without host callbacks an event is only logged.
     */
    private val mEventListener = object : SlideMenuItemAdapter.EventListener {
        override fun onOpenSetting() {
            SynoLog.i(LOG_TAG, "notifyOpenSettings")
            mCallbacks?.onOpenSetting()
        }

        override fun onOpenConnections() {
            SynoLog.i(LOG_TAG, "notifyOpenConnections")
            mCallbacks?.onOpenConnections()
        }

        override fun onClickItem() {
            SynoLog.i(LOG_TAG, "notifyCloseDrawer")
            mCallbacks?.onCloseDrawer()
        }
    }

    companion object {
        private val LOG_TAG = "MailDrawerFragment"

        private const val SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "DrawerFragmentRecyclerViewItemManager"
    }

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mailbox and label changes trigger separate adapter notifications; the priority mailbox
        // change below reuses the mailbox one.
        mDisposableOnMailboxChange = mMailboxManager.getObservableOnMailboxChange().subscribe { mAdapter.notifyMailboxChanged() }
        mDisposableOnLabelChange = mLabelManager.observableOnLabelChange.subscribe { mAdapter.notifyLabelChanged() }
        // Observing with this fragment as lifecycle owner ends automatically, so unlike the two
        // Disposables it needs no cleanup in onDestroy.
        mPriorityMailboxManager.liveDataOnPriorityMailboxChanged.observe(this, Observer {
            mAdapter.notifyMailboxChanged()
        })
    }

    override fun setupFragmentComponent() {
        // Fills the @Inject lateinit fields; reading any of them before this runs throws
        // UninitializedPropertyAccessException.
        userFragmentComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentDrawerMenuBinding.inflate(inflater, container, false)
        mRecyclerView = binding.rvSlidemenu
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = mRecyclerView ?: throw IllegalStateException("Required value was null.")

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Order matters: setupGroupExpand reads mRecyclerViewExpandableItemManager and
        // mWrappedAdapter, which setupExpandableItemManager assigns, so it must come after it.
        mAdapter.init()
        mAdapter.setEventListener(mEventListener)
        addDivider(recyclerView)
        setupExpandableItemManager(recyclerView, savedInstanceState)
        setupGroupExpand()
        with(MailInsetsHelper) { recyclerView.applyWindowInsetsOnDrawer() }
    }

    private fun addDivider(recyclerView: RecyclerView) {
        val builder = ItemDecorations.vertical(context)

        // Only view types listed by the adapter get the divider drawable; other types get none.
        for (type in mAdapter.viewTypesWithDivider) {
            builder.type(type, R.drawable.slidemenu_item_divider)
        }

        val divider = builder.create()
        recyclerView.addItemDecoration(divider)
    }

    private fun setupExpandableItemManager(recyclerView: RecyclerView, savedInstanceState: Bundle?) {
        // On first creation savedInstanceState is null, so no saved state is restored; after
        // recreation this reads what onSaveInstanceState stored under the same key.
        val savedState = savedInstanceState?.getParcelable<Parcelable>(SAVED_STATE_EXPANDABLE_ITEM_MANAGER)

        val expandableItemManager = RecyclerViewExpandableItemManager(savedState)
        mWrappedAdapter = expandableItemManager.createWrappedAdapter(mAdapter)
        recyclerView.adapter = mWrappedAdapter
        expandableItemManager.attachRecyclerView(recyclerView)

        mRecyclerViewExpandableItemManager = expandableItemManager
    }

    private fun setupGroupExpand() {
        initGroupExpand()
        registerGroupExpandChangeListener()
    }

    /**
     * Applies the persisted state by group index. For example, if groups 0 and 2 are stored as
     * expanded, expandGroup(0) and expandGroup(2) run and the other groups are left as restored.
     */
    private fun initGroupExpand() {
        val groupList = mAdapter.groupList
        // Locks the same list as the observer below, so iterating here and writing back there
        // never overlap under that lock.
        synchronized(groupList) {
            groupList.forEachIndexed { i, slideMenuItemGroup ->
                if (mSlideMenuConfigManager.isGroupExpanded(slideMenuItemGroup)) {
                    mRecyclerViewExpandableItemManager?.expandGroup(i)
                }
            }
        }
    }

    private fun registerGroupExpandChangeListener() {
        // Without a wrapped adapter nothing is registered, and expansion changes are not
        // persisted.
        val adapter = mWrappedAdapter ?: return

        // Persist the expanded state of each group whenever the wrapped adapter reports a change
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only range changes are handled. Each call rewrites the state of every group, not
            // just the changed range, and a missing manager counts as collapsed.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                val groupList = mAdapter.groupList
                synchronized(groupList) {
                    groupList.forEachIndexed { i, slideMenuItemGroup ->
                        val expanded = mRecyclerViewExpandableItemManager?.isGroupExpanded(i) ?: false
                        mSlideMenuConfigManager.setGroupExpanded(slideMenuItemGroup, expanded)
                    }
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // This stores the manager's state so that setupExpandableItemManager can restore the
        // expansion after recreation.
        mRecyclerViewExpandableItemManager?.let { expandableItemManager ->
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, expandableItemManager.savedState)
        }
    }

    override fun onDestroyView() {

        // Teardown releases the manager, detaches the animator and adapter from the view, frees
        // the wrapper chain, and then releases mAdapter. The injected mAdapter itself stays and is
        // init-ed again in the next onViewCreated.
        mRecyclerViewExpandableItemManager?.release()
        mRecyclerViewExpandableItemManager = null

        mRecyclerView?.let { recyclerView ->
            recyclerView.itemAnimator = null
            recyclerView.adapter = null
        }
        mRecyclerView = null

        WrapperAdapterUtils.releaseAll(mWrappedAdapter)
        mWrappedAdapter = null
        mAdapter.release()

        super.onDestroyView()
    }

    override fun onDestroy() {
        // This ends the two subscriptions opened in onCreate, and nulling them drops the
        // references.
        mDisposableOnMailboxChange?.dispose()
        mDisposableOnMailboxChange = null
        mDisposableOnLabelChange?.dispose()
        mDisposableOnLabelChange = null
        super.onDestroy()
    }
}
