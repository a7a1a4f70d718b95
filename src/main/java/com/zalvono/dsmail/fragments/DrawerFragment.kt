/*
 * Shows the navigation drawer's menu in a RecyclerView. The injected SlideMenuItemAdapter is
 * wrapped by an expandable item manager, and dividers are added for the view types the adapter
 * reports. Mailbox, label and priority-mailbox changes are forwarded to the adapter as refresh
 * calls, and adapter events are relayed to the host activity through Callbacks. Group expansion is
 * restored from SlideMenuConfigManager when the view is built and written back whenever the
 * wrapper reports changed items. View objects are released in onDestroyView, subscriptions in
 * onDestroy, and the host reference in onDetach.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.magiepooh.recycleritemdecoration.ItemDecorations
import com.github.magiepooh.recycleritemdecoration.VerticalItemDecoration
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.SlideMenuItemAdapter
import com.zalvono.dsmail.adapters.viewItem.SlideMenuGroupType
import com.zalvono.dsmail.databinding.FragmentDrawerMenuBinding
import com.zalvono.dsmail.log.SynoLog
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager
import com.zalvono.dsmail.util.PriorityMailboxManager
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class DrawerFragment : BaseFragment() {
    /**
     * Set in onAttach only when the host implements Callbacks, so every relay below uses a safe
     * call and is skipped while this is null.
     */
    private var mCallbacks: DrawerFragment.Callbacks? = null

    @Inject
    lateinit var mSlideMenuConfigManager: SlideMenuConfigManager

    @Inject
    lateinit var mMailboxManager: MailboxManager

    @Inject
    lateinit var mLabelManager: LabelManager

    @Inject
    lateinit var mAdapter: SlideMenuItemAdapter

    @Inject
    lateinit var mPriorityMailboxManager: PriorityMailboxManager

    /**
     * A click on any menu item asks the host to close the drawer.
     */
    private val mEventListener = object : SlideMenuItemAdapter.EventListener {
        override fun onOpenConnections() {
            SynoLog.i(LOG_TAG, "notifyOpenConnections")
            mCallbacks?.onOpenConnections()
        }

        override fun onOpenSetting() {
            SynoLog.i(LOG_TAG, "notifyOpenSettings")
            mCallbacks?.onOpenSetting()
        }

        override fun onClickItem() {
            SynoLog.i(LOG_TAG, "notifyCloseDrawer")
            mCallbacks?.onCloseDrawer()
        }
    }

    /**
     * View-scoped state, set while building the view and cleared in onDestroyView, while the two
     * disposables live from onCreate to onDestroy.
     */
    private var mRecyclerView: RecyclerView? = null
    private var mWrappedAdapter: RecyclerView.Adapter<*>? = null
    private var mRecyclerViewExpandableItemManager: RecyclerViewExpandableItemManager? = null
    private var mDisposableOnMailboxChange: Disposable? = null
    private var mDisposableOnLabelChange: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This keeps an already set host; onDetach clears it, so a later attach assigns it again.
        if (mCallbacks == null) {
            if (context is Callbacks) {
                mCallbacks = context
            } else {
                Log.w(LOG_TAG, "$context not implements Callbacks::class.java")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These subscriptions are made in onCreate rather than with the view, so they survive view
        // recreation and refresh the injected adapter even while no view exists.
        mDisposableOnMailboxChange = mMailboxManager.getObservableOnMailboxChange().subscribe {
            mAdapter.notifyMailboxChanged()
        }

        mDisposableOnLabelChange = mLabelManager.observableOnLabelChange.subscribe {
            mAdapter.notifyLabelChanged()
        }

        // Observed with the fragment as lifecycle owner, so unlike the two Rx subscriptions it
        // needs no disposal in onDestroy.
        mPriorityMailboxManager.liveDataOnPriorityMailboxChanged.observe(this) {
            mAdapter.notifyMailboxChanged()
        }
    }

    override fun setupFragmentComponent() {
        // Fills the @Inject fields above, which onCreate already reads.
        userFragmentComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentDrawerMenuBinding.inflate(inflater, container, false)

        mRecyclerView = binding.rvSlidemenu

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity as Context?
        mRecyclerView?.let { recyclerView ->
            val layoutManager = LinearLayoutManager(activity)

            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = layoutManager

            // Order matters here: the expandable manager must exist before setupGroupExpand, or
            // its safe calls silently expand nothing and register no observer.
            mAdapter.init()
            mAdapter.setEventListener(mEventListener)

            addDivider(recyclerView)
            setupExpandableItemManager(recyclerView, savedInstanceState)
            setupGroupExpand()
        } ?: run {
            // onCreateView always assigns mRecyclerView from the binding, so null here means the
            // view was not built through it.
            throw IllegalStateException("Required value was null.")
        }
    }

    private fun addDivider(recyclerView: RecyclerView) {
        val builder: VerticalItemDecoration.Builder = ItemDecorations.vertical(context)
        // Each view type the adapter names gets the same divider drawable; other types get none.
        for (number in mAdapter.getViewTypesWithDivider()) {
            builder.type(number, R.drawable.slidemenu_item_divider)
        }

        val decoration = builder.create()
        recyclerView.addItemDecoration(decoration)
    }

    private fun setupExpandableItemManager(recyclerView: RecyclerView, savedInstanceState: Bundle?) {
        val expandableItemState: Parcelable? =
            savedInstanceState?.getParcelable(DrawerFragment.SAVED_STATE_EXPANDABLE_ITEM_MANAGER)
        val itemsManager = RecyclerViewExpandableItemManager(expandableItemState)
        // The RecyclerView is given this wrapper, not mAdapter itself, and the wrapper is kept so
        // onDestroyView can release it.
        mWrappedAdapter = itemsManager.createWrappedAdapter(mAdapter)

        recyclerView.adapter = mWrappedAdapter
        itemsManager.attachRecyclerView(recyclerView)

        mRecyclerViewExpandableItemManager = itemsManager
    }

    private fun setupGroupExpand() {
        initGroupExpand()
        registerGroupExpandChangeListener()
    }

    private fun initGroupExpand() {
        // The list index is used as the group position, so the list order must match the adapter's
        // groups; with groups [A, B, C] and only B marked expanded, only expandGroup(1) runs.
        val groupList = mAdapter.getGroupList()
        // Locks on the list itself, the same monitor the change observer below uses.
        synchronized(groupList) {
            groupList.forEachIndexed { index, type ->
                if (mSlideMenuConfigManager.isGroupExpanded(type)) {
                    mRecyclerViewExpandableItemManager?.expandGroup(index)
                }
            }
        }
    }

    private fun registerGroupExpandChangeListener() {
        mWrappedAdapter?.registerAdapterDataObserver(object: RecyclerView.AdapterDataObserver() {
            // Any item change on the wrapper, not only an expand or collapse, rewrites the stored
            // flag of every group.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                val groupList = mAdapter.getGroupList()
                synchronized(groupList) {
                    groupList.forEachIndexed { index, type ->
                        val isExpand = mRecyclerViewExpandableItemManager?.isGroupExpanded(index) ?: false
                        mSlideMenuConfigManager.setGroupExpanded(type, isExpand)
                    }
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved once the view is destroyed, because the manager is null by then.
        mRecyclerViewExpandableItemManager?.let { manager ->
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, manager.savedState)
        }
    }

    override fun onDestroyView() {
        // Teardown goes manager, then the RecyclerView's adapter, then the wrappers, and last
        // mAdapter, which is an injected field that outlives the view and is initialised again in
        // onViewCreated.
        mRecyclerViewExpandableItemManager?.release()
        mRecyclerViewExpandableItemManager = null

        mRecyclerView?.let {
            it.itemAnimator = null
            it.adapter = null
        }
        mRecyclerView = null

        WrapperAdapterUtils.releaseAll(mWrappedAdapter)
        mWrappedAdapter = null

        mAdapter.release()

        super.onDestroyView()
    }

    override fun onDestroy() {
        // Stops the adapter refreshes started in onCreate.
        mDisposableOnMailboxChange?.dispose()
        mDisposableOnMailboxChange = null

        mDisposableOnLabelChange?.dispose()
        mDisposableOnLabelChange = null

        super.onDestroy()
    }

    override fun onDetach() {
        // Cleared so no event reaches a host the fragment is no longer attached to.
        mCallbacks = null
        super.onDetach()
    }

    /**
     * Implemented by the host activity to receive drawer events
     */
    interface Callbacks {
        /**
         * Triggered when a menu item is clicked
         */
        fun onCloseDrawer()

        /**
         * Triggered when opening connections
         */
        fun onOpenConnections()

        /**
         * Triggered when opening settings
         */
        fun onOpenSetting()
    }

    companion object {
        private const val LOG_TAG = "DrawerFragment"
        private const val SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "DrawerFragmentRecyclerViewItemManager"
    }
}
