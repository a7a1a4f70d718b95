/*
 * Runs a full-screen calendar event search dialog that is driven by a view model. The toolbar's
 * search view sends submissions, keystrokes and focus gains to the view model as intents. Five
 * collectors each render one slice of the view model's uiState: which panel is visible, progress,
 * history rows, query text and one-shot events. A Search event replaces the tagged child result
 * fragment, and clicks on history rows either search or open confirmation dialogs that dispatch
 * clear intents. Calendar view components are not owned here; they are forwarded from the parent
 * fragment captured in onAttach.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.CalendarSearchHistoryAdapter
import com.zalvono.dsmail.databinding.FragmentCalendarEventSearchBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.fragments.controller.CalendarViewNavigation
import com.zalvono.dsmail.fragments.controller.HostCalendarViewCallback
import com.zalvono.dsmail.fragments.controller.HostCalendarViewComponentProvider
import com.zalvono.dsmail.util.WidgetUtil
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.viewmodel.CalendarEventSearchUIEvent
import com.zalvono.dsmail.viewmodel.CalendarEventSearchUIIntent
import com.zalvono.dsmail.viewmodel.CalendarEventSearchViewModel
import com.zalvono.dsmail.viewmodel.ShowType
import com.zalvono.dsmail.widget.KeepExpandStateSearchView
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class CalendarEventSearchFragment :
    BaseDialogFragment(),
    HostCalendarViewComponentProvider {
    private val viewModel: CalendarEventSearchViewModel by viewModels()

    /**
     * Non-null only between onCreateView and onDestroyView. The viewBinding getter, and every view
     * getter built on it, throws IllegalStateException if used outside that window.
     */
    private var _viewBinding: FragmentCalendarEventSearchBinding? = null
    private val viewBinding: FragmentCalendarEventSearchBinding
        get() = checkNotNull(_viewBinding)
    private val historyList: RecyclerView
        get() = viewBinding.historyList
    private val resultContainer get() = viewBinding.resultContainer
    private val emptyLayout get() = viewBinding.emptyLayout.root
    private val emptyImage get() = viewBinding.emptyLayout.emptyImage
    private val emptyText get() = viewBinding.emptyLayout.emptyText
    private val progressBar get() = viewBinding.progressBar
    private val toolbar get() = viewBinding.toolbar

    /**
     * Created once per fragment instance, so it outlives each view. That is why onDestroyView
     * detaches it from the RecyclerView.
     */
    private val searchHistoryAdapter = CalendarSearchHistoryAdapter {
        handleHistoryClick(it)
    }

    /**
     * Assigned in setupSearchView during onViewCreated. collectInput and onSearch read it, and
     * both run only after that point.
     */
    private lateinit var searchView: KeepExpandStateSearchView

    /**
     * Assigned in onAttach. The two overridden properties read it, so using them before attach
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var hostCalendarViewComponentProvider: HostCalendarViewComponentProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog style has to be set before the dialog is created, which is why it is set here
        // rather than after the view exists.
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment machinery adds the returned root itself.
        _viewBinding = FragmentCalendarEventSearchBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        collectUIState()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment provides the calendar view components
        parentFragment.let {
            if (it !is HostCalendarViewComponentProvider) {
                throw RuntimeException("$it must implement ${HostCalendarViewComponentProvider::class.java}")
            }
            hostCalendarViewComponentProvider = it
        }
    }

    override fun onDestroyView() {
        // Detaching the adapter stops the fragment-lived adapter from keeping the destroyed
        // RecyclerView reachable through its registered observer.
        historyList.adapter = null
        _viewBinding = null
        super.onDestroyView()
    }

    /**
     * Both provider properties forward to the parent unchanged, so children of this dialog reach
     * the same navigation and callback objects as the host.
     */
    override val calendarViewNavigation: WeakReference<CalendarViewNavigation>
        get() =
        hostCalendarViewComponentProvider.calendarViewNavigation

    override val hostCalendarViewCallback: WeakReference<HostCalendarViewCallback>
        get() =
        hostCalendarViewComponentProvider.hostCalendarViewCallback

    /**
     * Does nothing when no result fragment has been added yet, because the lookup returns null.
     */
    fun refreshResultFragment(fetchLocalOnly: Boolean) {
        getEventSearchResultFragment()?.refreshResultFragment(fetchLocalOnly)
    }

    private fun initUI() {
        toolbar.inflateMenu(R.menu.calendar_event_search)

        // The `!!` throws if the inflated menu has no item with this id.
        val searchItem = toolbar.menu.findItem(R.id.menu_item_search)!!

        setupSearchItem(searchItem)
        setupSearchView(searchItem)
        setupHistoryList()
        setupEmptyLayout()
    }

    private fun setupSearchItem(searchItem: MenuItem) {
        searchItem.apply {
            // The item is expanded at once so the search field is open on arrival. Collapsing it,
            // for example with the toolbar's back arrow, dismisses the whole dialog.
            expandActionView()
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean = true
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    dismiss()
                    return true
                }
            })
        }
    }

    private fun setupSearchView(searchItem: MenuItem) {
        getSearchView(searchItem).also {
            searchView = it
            setMatchParentWidth(searchView)
            searchView.apply {
                queryHint = getString(R.string.action_search_event)
                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        // Both a submission and every keystroke are forwarded. The fragment holds
                        // no query state of its own; it only mirrors the view model's input back
                        // in collectInput.
                        viewModel.dispatch(CalendarEventSearchUIIntent.Search(query))
                        return true
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        viewModel.dispatch(CalendarEventSearchUIIntent.InputChange(newText))
                        return true
                    }
                })

                // Only gaining focus is reported. Losing focus, including the clearFocus in
                // onSearch, sends nothing.
                setOnQueryTextFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        viewModel.dispatch(CalendarEventSearchUIIntent.RequestTyping)
                    }
                }
            }
        }
    }

    private fun setMatchParentWidth(view: View) {
        // Reassigning the same params object, rather than only changing its width, makes the view
        // request a new layout. This assumes the action view already has layout params from the
        // toolbar.
        view.layoutParams = view.layoutParams.also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    private fun getSearchView(searchItem: MenuItem): KeepExpandStateSearchView {
        // Throws if the menu's action view is declared with any other class.
        val view = searchItem.actionView
        if (view is KeepExpandStateSearchView) {
            return view
        } else {
            throw ClassCastException("$view is not KeepExpandStateSearchView.")
        }
    }

    private fun setupHistoryList() {
        historyList.adapter = searchHistoryAdapter
    }

    private fun setupEmptyLayout() {
        emptyImage.setImageResource(R.drawable.ic_empty_search)
        emptyText.setText(R.string.no_search_result)
    }

    private fun collectUIState() {
        // Each collector calls collect, which suspends until cancelled. They must therefore each
        // run in their own child coroutine; calling them in sequence would run only the first.
        val collectorList = listOf<suspend () -> Unit>(
            ::collectShowType,
            ::collectIsProcessing,
            ::collectHistoryList,
            ::collectInput,
            ::collectUiStateEvents,
        )
        viewLifecycleOwner.lifecycleScope.launch {
            // When the view lifecycle drops below STARTED, all five collectors are cancelled. On
            // return they are relaunched, so each subscribes to uiState again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectorList.forEach {
                    launch {
                        // Equivalent to it(); it invokes the function reference stored in the
                        // list.
                        with(it) {
                            invoke()
                        }
                    }
                }
            }
        }
    }

    private suspend fun collectShowType() {
        // Because of distinctUntilChanged, state changes that leave showType the same do not touch
        // visibility.
        viewModel.uiState.map { it.showType }
            .distinctUntilChanged()
            .collect {
                when (it) {
                    is ShowType.Typing -> showTypingState()
                    is ShowType.Result -> showResultState()
                    is ShowType.Empty -> showEmptyState()
                }
            }
    }

    private suspend fun collectIsProcessing() {
        viewModel.uiState.map { it.isProcessing }
            .distinctUntilChanged()
            .collect { isProcessing ->
                progressBar.setVisibleOrGone(isProcessing)
            }
    }

    private suspend fun collectHistoryList() {
        viewModel.uiState.map { it.historyItemList }
            .distinctUntilChanged()
            .collect { itemList ->
                searchHistoryAdapter.submitList(itemList)
            }
    }

    private suspend fun collectInput() {
        viewModel.uiState.map { it.input }
            .distinctUntilChanged()
            .collect { input ->
                if (this@CalendarEventSearchFragment.searchView.query.toString() != input) {
                    this@CalendarEventSearchFragment.searchView.setQuery(input, false)
                }
            }
    }

    private fun showTypingState() {
        setVisibilityForViews(ShowType.Typing)
    }

    private fun showResultState() {
        setVisibilityForViews(ShowType.Result)
    }

    private fun showEmptyState() {
        setVisibilityForViews(ShowType.Empty)
    }

    private fun setVisibilityForViews(showType: ShowType) {
        // Exactly one of the three panels is visible for any ShowType. For example, Result shows
        // only resultContainer.
        historyList.setVisibleOrGone(showType is ShowType.Typing)
        resultContainer.setVisibleOrGone(showType is ShowType.Result)
        emptyLayout.setVisibleOrGone(showType is ShowType.Empty)
    }

    private suspend fun collectUiStateEvents() {
        viewModel.uiState.map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect { eventList ->
                eventList.firstOrNull()?.let {
                    // The event is acted on before its id is reported as consumed.
                    consumeEvent(it)
                    viewModel.eventConsumed(it.id)
                }
            }
    }

    private fun consumeEvent(uiStateEvent: CalendarEventSearchUIEvent) {
        when (uiStateEvent) {
            is CalendarEventSearchUIEvent.Search ->
                onSearch(uiStateEvent.keyword)
            // The Search branch uses `is` because Search carries data; this branch matches a
            // singleton directly.
            CalendarEventSearchUIEvent.ShowNoNetworkAlert ->
                showNoNetworkAlert()
        }
    }

    private fun onSearch(keyword: String) {
        // Clearing focus and hiding the keyboard keeps the keyboard from covering the results.
        searchView.clearFocus()
        WidgetUtil.hideKeyboard(searchView)
        createAndShowResultFragment(keyword)
    }

    private fun showNoNetworkAlert() {
        // If the fragment is already detached, the alert is silently skipped rather than throwing.
        val ctx = context ?: return
        AlertUtil.provideBuilder(ctx)
            .setTitle(R.string.error_conn_failed)
            .setMessage(R.string.error_connect_fail_offline)
            .setPositiveButton(R.string.str_ok, null)
            .show()
    }

    /**
     * The safe cast yields null both when no fragment has that tag and when the tagged fragment is
     * of another type.
     */
    private fun getEventSearchResultFragment(): CalendarEventSearchResultFragment? = childFragmentManager
        .findFragmentByTag(FRAGMENT_TAG_EVENT_SEARCH_RESULT) as? CalendarEventSearchResultFragment

    private fun createAndShowResultFragment(keyword: String) {
        val fragment = CalendarEventSearchResultFragment.newInstance(keyword)

        childFragmentManager.beginTransaction().apply {
            // replace removes any earlier result fragment in the container, so every search gets a
            // fresh one under the same tag. commit is asynchronous, so a lookup made immediately
            // afterwards may not see the new fragment yet.
            replace(R.id.result_container, fragment, FRAGMENT_TAG_EVENT_SEARCH_RESULT)
            commit()
        }
    }

    private fun showClearAllHistoryAlert() {
        // requireContext throws if the fragment is detached. This runs from a history click, while
        // the view is present.
        val context = requireContext()
        AlertUtil.provideBuilder(context)
            .setTitle(R.string.clear_all_recent_search_confirm_title)
            .setMessage(R.string.clear_all_recent_search_confirm_content)
            .setPositiveButton(R.string.action_clear) { _, _ ->
                viewModel.dispatch(CalendarEventSearchUIIntent.ClearAllHistory)
            }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }

    private fun showClearHistoryAlert(targetText: String) {
        val context = requireContext()
        AlertUtil.provideBuilder(context)
            .setMessage(R.string.confirm_delete_this)
            .setPositiveButton(R.string.action_delete) { _, _ ->
                viewModel.dispatch(CalendarEventSearchUIIntent.ClearHistory(targetText))
            }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }

    /**
     * Clicking a history row searches exactly as a submitted query would. Each clear option first
     * asks for confirmation and dispatches its intent only from the dialog's positive button.
     */
    private fun handleHistoryClick(click: CalendarSearchHistoryAdapter.Click) {
        when (click) {
            is CalendarSearchHistoryAdapter.Click.SearchHistory -> {
                viewModel.dispatch(CalendarEventSearchUIIntent.Search(click.text))
            }

            is CalendarSearchHistoryAdapter.Click.ClearHistory -> {
                showClearHistoryAlert(click.text)
            }

            CalendarSearchHistoryAdapter.Click.ClearAllHistory -> {
                showClearAllHistoryAlert()
            }
        }
    }

    companion object {
        private const val FRAGMENT_TAG_EVENT_SEARCH_RESULT = "EVENT_SEARCH_RESULT"
    }
}
