/*
 * Base for a full-screen dialog that lists items in a RecyclerView, filters them from a search box
 * and offers create and done actions in its own toolbar. Subclasses supply the adapter, display
 * options, a change stream and the refresh work, and the base wires them into the views built in
 * onViewCreated. While resumed it listens to observableOnItemChange and, on each emission or
 * keystroke, shows either the list container or the empty container depending on the adapter's
 * item count. Callbacks are resolved in onAttach from the host context, then the parent fragment,
 * then shortcutCallbacks, and cleared in onDetach.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.ChooseItemAdapter
import com.zalvono.dsmail.databinding.FragmentChooseItemBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.WidgetUtil
import com.zalvono.dsmail.widget.recyclerview.DividerItemDecoration
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import kotlin.Unit

abstract class ChooseItemFragment<Callbacks, ItemData : Any> : BaseDialogFragment() {

    // region Fields, Properties

    private val viewBinding
        get() = _viewBinding ?: throw IllegalStateException("Required value was null.")
    private val toolbar: Toolbar
        get() = viewBinding.toolbar
    private val searchView: View
        get() = viewBinding.searchView
    private val searchInput: TextView
        get() = viewBinding.searchInput
    /**
     * These two read _viewBinding directly, so after the view is destroyed they yield null and the
     * show, hide and stop-refreshing calls become no-ops instead of throwing.
     */
    private val swipeContainer: SwipeRefreshLayout?
        get() = _viewBinding?.swipeContainer
    private val swipeContainerEmpty: SwipeRefreshLayout?
        get() = _viewBinding?.swipeContainerEmpty?.root
    private val emptyImage: ImageView
        get() = viewBinding.swipeContainerEmpty.empty.emptyImage
    private val emptyText: TextView
        get() = viewBinding.swipeContainerEmpty.empty.emptyText
    protected val recyclerView: RecyclerView
        get() = viewBinding.rvItems
    private val chooseItemAdapter: ChooseItemAdapter<ItemData>?
        get() = adapter

    private var _viewBinding: FragmentChooseItemBinding? = null
    private var disposableOnItemChange: Disposable? = null
    /**
     * Bound to the main looper so subclasses can post UI work from other threads.
     */
    protected val handler: Handler = Handler(Looper.getMainLooper())

    protected var callbacks: Callbacks? = null
    /**
     * Fallback used by onAttach only when neither the context nor the parent fragment implements
     * callbackClass; it must be assigned before the fragment attaches to take effect.
     */
    protected var shortcutCallbacks: Callbacks? = null
    protected abstract val callbackClass: Class<Callbacks>
    protected abstract val adapter: ChooseItemAdapter<ItemData>?
    protected abstract val observableOnItemChange: Observable<Boolean>
    protected abstract val adapterEventListener: ChooseItemAdapter.EventListener<ItemData>?

    /**
     * Options for ChooseItemFragment
     */
    interface ChooseItemDisplayOptions {
        val resIdForTitle: Int
        val isToShowNavigationIcon: Boolean
        val isToShowMenuCreate: Boolean
        val isToShowMenuDone: Boolean
        val isToShowSearch: Boolean
        val resIdForSearchHint: Int
    }

    // The Display Options for derived fragments. It must define all the fields of ChooseItemDisplayOptions.
    protected abstract val displayOptions: ChooseItemDisplayOptions

    // The resource ID of the string that shows in the empty content UI
    protected abstract val noItemResId : Int

    // The resource ID of icon that shows in the empty content UI
    protected abstract val emptyIcon: Int

    // The resource ID of the icon for create Item
    protected abstract val createItemIcon: Int

    // The resource ID of the string for create Item
    protected abstract val createItemResId: Int

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the app theme without a title so the dialog fills the screen and the layout's
        // toolbar acts as its header.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _viewBinding = FragmentChooseItemBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initToolbar()
    }

    override fun onDestroyView() {
        // The adapter and its listener are detached before the binding is dropped; initView
        // attaches them again when a new view is created.
        recyclerView.adapter = null
        adapter?.setEventListener(null)
        _viewBinding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Subscribed in onResume and disposed in onPause, so emissions refresh the UI only while
        // resumed; the direct call after it picks up changes made while paused.
        disposableOnItemChange = observableOnItemChange.subscribe {
            invalidateAdapterAndUI()
        }
        invalidateAdapterAndUI()
    }

    override fun onPause() {
        disposableOnItemChange?.dispose()
        disposableOnItemChange = null
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val callbacksFromParent: Callbacks? =
            when {
                // The host context is checked first, and the parent fragment only when the context
                // does not implement callbackClass. With no parent, Any::class.java is tested
                // instead, which matches only if callbackClass is Any itself.
                callbackClass.isAssignableFrom(context::class.java) -> context as Callbacks?
                callbackClass.isAssignableFrom(parentFragment?.let { it::class }?.java ?: (Any::class.java)) -> parentFragment as Callbacks?
                else -> null
            }
        // A conflict is only logged; the callbacks found in the context or parent still take
        // precedence over shortcutCallbacks.
        if (callbacksFromParent != null && shortcutCallbacks != null) {
            LogUtil.e(LOG_TAG, "onAttach error:", IllegalStateException("both callbacksFromParent and shortcutCallbacks are not null. it conflicts."))
        }

        callbacks = callbacksFromParent ?: shortcutCallbacks
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    /**
     * A count of 0, for example when the search filter excludes every item, shows the empty
     * container. A null adapter gives a null count, which is not 0, so the list container is
     * shown.
     */
    private fun invalidateAdapterAndUI() {
        chooseItemAdapter?.notifyItemChanged()
        if (chooseItemAdapter?.itemCount == 0) {
            showEmpty()
        } else {
            showNoneEmpty()
        }
    }

    /**
     * Besides the framework path, ensureMenu calls this directly to fill the dialog's own toolbar
     * menu.
     */
    @Suppress("Deprecation")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.choose_item, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Assumes R.menu.choose_item contains both action_create_item and action_done; findItem
        // would otherwise return null here.
        menu.findItem(R.id.action_create_item).let {
            it.isVisible = displayOptions.isToShowMenuCreate
            it.setTitle(createItemResId)
            it.setIcon(createItemIcon)
            it.iconTintList = this.requireContext().getColorStateList(R.color.white)
        }
        menu.findItem(R.id.action_done).also { it.isVisible = displayOptions.isToShowMenuDone }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Starts creation with the default empty item name.
            R.id.action_create_item -> onCreateItem()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Init Toolbar with all the relative menu settings
     */
    private fun initToolbar() {
        toolbar.setTitle(displayOptions.resIdForTitle)
        if (displayOptions.isToShowNavigationIcon) {
            toolbar.setNavigationIcon(R.drawable.bt_back)
        }
        // The click listener is set even when the navigation icon is hidden, so it only fires when
        // an icon is present.
        toolbar.setNavigationOnClickListener { dismiss() }
        ensureMenu()
    }

    @Suppress("Deprecation")
    private fun ensureMenu() {
        val menu = toolbar.menu
        val inflater = MenuInflater(activity)
        onCreateOptionsMenu(menu, inflater)
        onPrepareOptionsMenu(menu)
        // Every toolbar item click is reported as consumed, including ids not handled here.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_create_item -> onOptionsItemSelected(it)
                R.id.action_done -> onDone()
            }
            true
        }
    }

    /**
     * Init all the View settings
     */
    private fun initView() {
        setupSearchView()
        setupRecyclerView()
        setupRefreshLayout()
        setupEmptyView()
        adapter?.setEventListener(adapterEventListener)
        // Starts in the empty state; the first count check happens in onResume.
        showEmpty()
    }

    private fun setupSearchView() {
        searchView.setVisibleOrGone(displayOptions.isToShowSearch)
        searchInput.setHint(displayOptions.resIdForSearchHint)
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence becomes an empty filter. Each keystroke refilters the adapter
                // and re-evaluates which container is visible.
                adapter?.filterText = s ?: ""
                invalidateAdapterAndUI()
            }
        })
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = chooseItemAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
        // Declares that adapter changes do not alter the RecyclerView's own size.
        recyclerView.setHasFixedSize(true)
    }

    private fun setupRefreshLayout() {
        // Both containers share one listener, so pulling down on either the list or the empty view
        // starts the same refresh.
        val onRefreshListener = SwipeRefreshLayout.OnRefreshListener {
            triggerRefresh()
        }

        swipeContainer?.apply {
            setOnRefreshListener(onRefreshListener)
            setColorSchemeResources(R.color.AC4)
            setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bg)
            isEnabled = true
        }

        swipeContainerEmpty?.apply {
            setOnRefreshListener(onRefreshListener)
            setColorSchemeResources(R.color.AC4)
            setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bg)
            isEnabled = true
        }
    }

    private fun setupEmptyView() {
        emptyImage.apply {
            imageTintList = context?.getColorStateList(R.color.LC9)
            setImageResource(emptyIcon)
        }
        emptyText.setText(noItemResId)
    }

    /**
     * Refresh the items and stop the refreshing animation when finished
     */
    protected fun triggerRefresh() {
        // Wraps the subclass refresh so both spinners are stopped from onPostFinally.
        triggerRefresh(object :
            SimpleWorkStatusHandler<Unit>() {
            override fun onPostFinally() {
                super.onPostFinally()
                stopRefreshingAnimation()
            }
        })
    }

    /**
     * Clear search input and its focus, then hide keyboard
     */
    protected fun clearSearchInputAndFocus() {
        // Setting empty text fires onTextChanged, which clears the adapter filter and re-evaluates
        // the empty state before focus and the keyboard are dismissed.
        searchInput.setText("")
        searchInput.clearFocus()
        WidgetUtil.hideKeyboard(searchInput)
    }

    /**
     * Show content UI
     */
    private fun showNoneEmpty() {
        // Exactly one of the two containers is visible at a time; showEmpty is the mirror of this.
        swipeContainerEmpty?.visibility = View.GONE
        swipeContainer?.visibility = View.VISIBLE
    }

    /**
     * Show empty content UI
     */
    private fun showEmpty() {
        swipeContainerEmpty?.visibility = View.VISIBLE
        swipeContainer?.visibility = View.GONE
    }

    private fun stopRefreshingAnimation() {
        // Both containers are reset because the refresh may have been started from either one.
        swipeContainer?.isRefreshing = false
        swipeContainerEmpty?.isRefreshing = false
    }

    private fun onDone() {
        // The subclass handles the choice before the dialog is dismissed.
        onClickDone()
        dismiss()
    }

    /**
     * Trigger refresh items
     *
     * @param workStatusHandler Handler notified about the refresh work
     */
    protected abstract fun triggerRefresh(workStatusHandler: WorkStatusHandler<Unit>)

    /**
     * Create item callback
     *
     * @param itemName The created new item name
     */
    protected abstract fun onCreateItem(itemName: String = "")

    /**
     * Click done button callback
     */
    protected abstract fun onClickDone()



    companion object {
        // Tag used when logging the callback conflict in onAttach.
        private const val LOG_TAG = "ChooseItemFragment"
    }
}
