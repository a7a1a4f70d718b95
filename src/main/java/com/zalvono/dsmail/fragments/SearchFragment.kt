/*
 * Runs a search screen that switches between two pages. The history page shows recent searches
 * and, when the server supports contacts, matching contacts; the result page reuses the base
 * thread list. Typing updates the working mSearchCondition and filters both lists. Submitting,
 * picking a history entry or confirming the advanced dialog all go through
 * onCompleteSearchCondition, which records the condition, swaps the data source, reloads and shows
 * results. Rx subscriptions made in onCreate are disposed in onDestroy, and those that touch views
 * are disposed in onDestroyView.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.SearchContactListAdapter
import com.zalvono.dsmail.adapters.SearchHistoryAdapter
import com.zalvono.dsmail.databinding.FragmentSearchBinding
import com.zalvono.dsmail.databinding.SearchHistoryPageBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.contact.data.SimpleContact
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.search.FtsFilteredSearchHistory
import com.zalvono.dsmail.model.data.search.SearchCondition
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.widget.KeepExpandStateSearchView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The parent fragment must implement Callbacks, and the search view is only usable after
 * onPrepareToolbarMenu has assigned mSearchView.
 */
class SearchFragment : BaseThreadListFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the non-null getter below throws
     * IllegalStateException if it is used while no view exists.
     */
    private var _searchHistoryPageBinding: SearchHistoryPageBinding? = null

    override val mIsEnableRefresh = false

    override val mEmptyTextRes = R.string.no_search_result

    @Inject
    lateinit var mSearchHistory: FtsFilteredSearchHistory
    @Inject
    lateinit var mSynoContactManager: SynoContactManager
    @Inject
    lateinit var mSearchHistoryAdapter: SearchHistoryAdapter

    private lateinit var mSearchMenuItem: MenuItem
    private lateinit var mSearchView: KeepExpandStateSearchView
    /**
     * The last text typed while resumed, and null before any typing. It is written back into a
     * recreated search view and used to filter the history page.
     */
    private var mSearchQuery: String? = null
    /**
     * The working condition. onQueryTextChange edits it in place, while onCompleteSearchCondition
     * and setupSearchView replace it with clones, so history entries and data sources do not share
     * this instance.
     */
    private var mSearchCondition: SearchCondition = SearchCondition()
    /**
     * Chooses the page shown when the view is recreated. It starts true, so a new fragment opens
     * on the history page.
     */
    private var mShowHistory = true

    /**
     * The parent fragment, taken in onAttach and cleared in onDetach. Every use is null-safe, so
     * late events after detach are dropped.
     */
    private var mCallbacks: Callbacks? = null
    /**
     * Stays null when the server lacks the contact package, and every access uses a null-safe
     * call.
     */
    private var mSearchContactListAdapter: SearchContactListAdapter? = null
    private var mDisposableOnFtsChanged: Disposable? = null
    private var mDisposableOnConditionsChanged: Disposable? = null
    private var mDisposableSearchCondition: Disposable? = null
    private var mDisposableSearchConditionDetail: Disposable? = null
    private var mDisposableAdvancedSearch: Disposable? = null
    private var mDisposableRecentlySearch: Disposable? = null
    private var mDisposableContactProfile: Disposable? = null
    private var mDisposableContactDisplayInfoList: Disposable? = null
    private var mDisposableContactEmpty: Disposable? = null
    /**
     * Read once when the fragment is constructed, so later changes to the manager's flag do not
     * affect this instance.
     */
    private val mIsSupportContactPackage =
        MailPlusServerInfoManager.isSupportContactPackage

    private val searchHistoryPageBinding
        get() = checkNotNull(_searchHistoryPageBinding)

    /**
     * The result page is the base class's thread list binding, filled in by onCreateView.
     */
    private val searchResultPage: View
        get() = threadListPageBinding.root
    private val searchHistoryPage: View
        get() = searchHistoryPageBinding.root
    private val searchHistoryRecyclerView
        get() = searchHistoryPageBinding.searchHistoryList
    private val searchRecentlyTextView
        get() = searchHistoryPageBinding.recentTitle
    private val contactGroup
        get() = searchHistoryPageBinding.contactGroup
    private val contactListRecyclerView
        get() = searchHistoryPageBinding.contactList
    private val showAllContactView
        get() = searchHistoryPageBinding.contactShowAll

    override val callbacks: BaseThreadListFragment.Callbacks?
        get() = mCallbacks

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setupCallback()
    }

    /**
     * Returns early so a re-attach keeps the existing callbacks. Otherwise the parent must
     * implement Callbacks or attaching fails with ClassCastException.
     */
    private fun setupCallback() {
        if (mCallbacks != null) {
            return
        }
        if (parentFragment is Callbacks) {
            mCallbacks = parentFragment as Callbacks
        } else {
            throw ClassCastException(
                "$parentFragment must implement ${ContactProfileFragment.Callbacks::class.java}"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The contact adapter is created here, before onCreateView, so updateContactRelatedView
        // can attach it to its list.
        initSearchContactListAdapterIfNecessary()

        // initialize rxjava related procedure
        mDisposableSearchCondition = mSearchHistoryAdapter.getObservableOnSearchCondition()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { searchCondition ->
                onCompleteSearchCondition(
                    searchCondition
                )
            }
        // Opening the details of a history entry shows the advanced dialog prefilled with that
        // entry.
        mDisposableSearchConditionDetail = mSearchHistoryAdapter.getObservableOnSearchConditionDetails()
            .subscribe { searchCondition ->
                showAdvancedSearchFragment(
                    searchCondition
                )
            }
        // A change in full-text search support re-prepares the menu, so the hint, the restored
        // query and the advanced marker are applied again.
        mDisposableOnFtsChanged = mSearchHistory.observableOnFtsChanged
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { invalidateToolbarMenu() }
        // When stored conditions change, the history list is filtered again with the current query
        // so new entries show up.
        mDisposableOnConditionsChanged = mSearchHistory.observableOnConditionsChanged
            .subscribe { mSearchHistoryAdapter.filter(mSearchQuery) }
        // Binds an empty search condition before any search runs. swapDataSource replaces it after
        // each completed search.
        val dataSourceInfo = DataSourceInfo.generateBySearch(SearchCondition())
        mActionHelper.bind(dataSourceInfo, childFragmentManager)
        mDataModeHelper.setDataSource(dataSourceInfo)
        mDataModeHelper.initContent()
    }

    private fun initSearchContactListAdapterIfNecessary() {
        if (!mIsSupportContactPackage) {
            return
        }

        mSearchContactListAdapter = SearchContactListAdapter(
            coroutineScope = lifecycleScope
        )
        mDisposableContactProfile = mSearchContactListAdapter?.observableOnClickContact
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
                mCallbacks?.openContactProfileFragment(it, FireBaseEvent.ContactProfileEntry.SEARCH)
            }
        // Each time the contact manager reports new data, both the filtered and the recent contact
        // lists are pushed to the adapter.
        mDisposableContactDisplayInfoList = mSynoContactManager.observableWithNewContactData
            .subscribe {
                val filteredContactList = mSynoContactManager.getFilteredContactList()
                val recentContactList = mSynoContactManager.getRecentContactList()
                mSearchContactListAdapter?.replaceContacts(
                    filteredContactList, recentContactList
                )
            }
    }

    override fun setupFragmentComponent() {
        userFragmentComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both page bindings come from one inflated layout. _threadListPageBinding belongs to the
        // base class.
        val viewBinding = FragmentSearchBinding.inflate(inflater, container, false).also {
            _threadListPageBinding = it.searchResultPage
            _searchHistoryPageBinding = it.searchHistoryPage
        }
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateView()
        updateContactRelatedView()

        searchHistoryRecyclerView.apply {
            adapter = mSearchHistoryAdapter
            layoutManager = LinearLayoutManager(context)
        }
        // Hides the history list and its title together when the adapter reports that there is
        // nothing to show.
        mDisposableRecentlySearch = mSearchHistoryAdapter.getObservableOnShowRecentlySearch()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hasHistory ->
                searchHistoryRecyclerView.setVisibleOrGone(hasHistory)
                searchRecentlyTextView.setVisibleOrGone(hasHistory)
            }

        // Restores the page that was showing before the view was destroyed.
        if (mShowHistory) {
            enterSearchHistoryMode()
        } else {
            enterSearchResultMode()
        }
    }

    private fun updateContactRelatedView() {
        // The whole contact group is hidden without the contact package. With it, the empty-state
        // stream below can toggle the group.
        contactGroup.setVisibleOrGone(mIsSupportContactPackage)

        contactListRecyclerView.apply {
            adapter = mSearchContactListAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        // With no adapter, nothing subscribes and the group keeps the visibility set above.
        mDisposableContactEmpty = mSearchContactListAdapter?.observableOnShowContactEmptyView
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                contactGroup.setVisibleOrGone(!it)
            }
        showAllContactView.setOnClickListener {
            // Passes the search view's current text, so the full contact list opens with the same
            // query.
            mCallbacks?.openContactListFragment(mSearchView.query.toString())
        }
    }

    override fun onDestroyView() {
        // The view-bound subscriptions are disposed here because their lambdas touch views of the
        // binding being released.
        _searchHistoryPageBinding = null
        mDisposableRecentlySearch?.dispose()
        mDisposableRecentlySearch = null
        mDisposableContactEmpty?.dispose()
        mDisposableContactEmpty = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The adapter is released in the same step that disposes the remaining subscriptions,
        // including those on its own streams.
        mSearchHistoryAdapter.release()
        mDisposableAdvancedSearch?.dispose()
        mDisposableAdvancedSearch = null
        mDisposableSearchConditionDetail?.dispose()
        mDisposableSearchConditionDetail = null
        mDisposableOnFtsChanged?.dispose()
        mDisposableOnFtsChanged = null
        mDisposableOnConditionsChanged?.dispose()
        mDisposableOnConditionsChanged = null
        mDisposableContactDisplayInfoList?.dispose()
        mDisposableContactDisplayInfoList = null
        mDisposableContactProfile?.dispose()
        mDisposableContactProfile = null
        mDisposableSearchCondition?.dispose()
        mDisposableSearchCondition = null
        super.onDestroy()
    }

    override fun onDetach() {
        mCallbacks = null
        super.onDetach()
    }

    override fun setupTitle() {
        if (!isAdded) {
            return
        }
        // The title is left blank because the expanded search view fills the toolbar.
        mToolbar?.title = ""
    }

    override fun onCreateToolbarMenu(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.search_list)
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        // Runs on every menu preparation, including calls from invalidateToolbarMenu, so
        // mSearchView is reassigned and its listeners are installed again each time.
        mSearchMenuItem = menu.findItem(R.id.menu_item_search)
        val view: View? = mSearchMenuItem.actionView
        // The menu item's action view must be a KeepExpandStateSearchView. Anything else,
        // including null, throws.
        if (view !is KeepExpandStateSearchView) {
            throw ClassCastException(view.toString() + " is not KeepExpandStateSearchView.")
        }
        mSearchView = view
        mSearchView.queryHint = if (mIsSupportContactPackage) {
            getString(R.string.search_mail_and_contact)
        } else {
            getString(R.string.action_search)
        }
        setupSearchView()
    }

    override fun onToolbarItemSelected(item: MenuItem): Boolean {
        var handled = false
        when (item.itemId) {
            R.id.menu_item_advanced_search -> {
                // Opens the dialog with the working condition, which already holds the typed text.
                showAdvancedSearchFragment(mSearchCondition)
                handled = true
            }
        }
        return handled
    }

    private fun invalidateToolbarMenu() {
        mToolbar?.let { onPrepareToolbarMenu(it.menu) }
    }

    private fun supportFullTextSearch(): Boolean {
        return mSearchHistory.isWithFullTextSearch
    }

    private fun setupSearchView() {
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                // Works on a clone so the condition that gets recorded is not the working
                // instance. Returning false leaves SearchView's default submit handling in place.
                val searchCondition = mSearchCondition.clone()
                searchCondition.setQuery(s, supportFullTextSearch())
                onCompleteSearchCondition(searchCondition)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // setQuery calls in setupSearchView and onCompleteSearchCondition also fire this
                // callback. They are ignored while the fragment is not resumed, but when it is
                // resumed mSearchQuery follows the completed condition's query.
                if (!isResumed) {
                    return false
                }
                mSearchQuery = newText
                // Edits the working condition in place, unlike submit, which works on a clone.
                mSearchCondition.setQuery(newText, supportFullTextSearch())
                mSearchHistoryAdapter.filter(newText)
                mSearchContactListAdapter?.filter(newText)
                return true
            }
        })
        mSearchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Collapsing the search view leaves search mode through the parent.
                handleBack(true)
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Expand doesn't need to do anything if the state is already expanded in onPrepareToolbarMenu
                return true
            }
        })
        // Expands immediately, so the search view is always shown open.
        mSearchMenuItem.expandActionView()
        // A fresh copy, so later in-place edits from typing do not reach an instance already
        // handed to the dialog or the history.
        mSearchCondition = mSearchCondition.clone()
        // TextUtils.isEmpty covers both null and "", so an empty box is not overwritten.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            mSearchView.setQuery(mSearchQuery, false)
        }
        // Marks the advanced-search icon when the working condition holds advanced options.
        changeMenuItemColor(mSearchCondition.isWithAdvancedSearch(supportFullTextSearch()))
    }

    private fun enterSearchHistoryMode() {
        mShowHistory = true
        mSearchView.requestFocus()
        searchResultPage.visibility = View.GONE
        searchHistoryPage.visibility = View.VISIBLE
        // Filters both lists again with the saved query so they match the text in the box.
        mSearchHistoryAdapter.filter(mSearchQuery)
        mSearchContactListAdapter?.filter(mSearchQuery)
        searchHistoryRecyclerView.scrollToPosition(0)
        // Removes the result-mode focus listener, so regaining focus here does not re-enter
        // history mode.
        mSearchView.setOnQueryTextFocusChangeListener(null)
    }

    private fun enterSearchResultMode() {
        mShowHistory = false
        searchResultPage.visibility = View.VISIBLE
        searchHistoryPage.visibility = View.GONE
        mSearchView.clearFocus()
        // In result mode, focusing the search box returns to the history page.
        mSearchView.setOnQueryTextFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                enterSearchHistoryMode()
            }
        }
    }

    private fun changeMenuItemColor(isAdvanced: Boolean) {
        mToolbar?.let {
            // isActivated lets the icon's state drawable show that advanced options are in use.
            it.findViewById<View>(R.id.menu_item_advanced_search).isActivated = isAdvanced
        }
    }

    /**
     * Shared end point for submit, history picks and the advanced dialog. The condition is
     * normalised, recorded, made the data source and reloaded, and then the result page is shown.
     */
    fun onCompleteSearchCondition(searchCondition: SearchCondition) {
        mSearchView.clearFocus()

        // clear keyword if FTS is not enabled
        val isFtsEnabled = supportFullTextSearch()
        // Without full-text search, the keyword is dropped before the condition is recorded, used
        // as a data source or logged.
        if (!isFtsEnabled) {
            searchCondition.clearKeyword()
        }

        changeMenuItemColor(searchCondition.isWithAdvancedSearch(isFtsEnabled))
        // Two separate clones keep the working copy and the stored history entry independent of
        // each other and of the argument, which is still used for the data source and logging.
        mSearchCondition = searchCondition.clone()
        mSearchHistory.addSearchCondition(mSearchCondition.clone())
        // Redraws the history list so it includes the new entry.
        mSearchHistoryAdapter.notifyDataSetChanged()
        swapDataSource(DataSourceInfo.generateBySearch(searchCondition))
        // setQuery reflects the normalised query in the box. While resumed, it also passes through
        // onQueryTextChange.
        mSearchView.setQuery(searchCondition.getQuery(isFtsEnabled), false)
        resetLoader()
        enterSearchResultMode()
        scrollToTop()
        FirebaseEventUtil.logAdvancedSearch(searchCondition)
    }

    private fun swapDataSource(dataSourceInfo: DataSourceInfo) {
        // Updates the cache, the data-mode helper and the action helper together so all three use
        // the same search.
        mDataSetManager.uiCacheDataSourceInfo = dataSourceInfo
        mDataModeHelper.setDataSource(dataSourceInfo)
        mActionHelper.swapDataSource(dataSourceInfo)
    }

    /**
     * Show advanced Fragment.
     *
     * @param originCondition Show the condition to the advanced Fragment when it be opened.
     */
    private fun showAdvancedSearchFragment(originCondition: SearchCondition) {
        val advancedSearchOptionFragment = AdvancedSearchOptionFragment.newInstance(originCondition)
        advancedSearchOptionFragment.showWithCheck(childFragmentManager, "")
        // Disposes the previous dialog's subscription, so only the latest dialog's result starts a
        // search.
        mDisposableAdvancedSearch?.dispose()
        mDisposableAdvancedSearch = advancedSearchOptionFragment.getObservableOnSearch()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { searchCondition: SearchCondition ->
                onCompleteSearchCondition(
                    searchCondition
                )
            }
    }

    /**
     * Always reports the back event as handled, whatever isFromAppIcon is, and leaves leaving to
     * the parent.
     */
    override fun handleBack(isFromAppIcon: Boolean): Boolean {
        mCallbacks?.onLeaveSearchMode()
        return true
    }

    /**
     * Implemented by the parent fragment and checked in setupCallback. It extends the base
     * callbacks with leave-search and contact navigation.
     */
    interface Callbacks :
        BaseThreadListFragment.Callbacks {
        fun onLeaveSearchMode()
        fun openContactProfileFragment(
            simpleContact: SimpleContact, entryValue: FireBaseEvent.ContactProfileEntry
        )

        fun openContactListFragment(query: String)
    }

    companion object {
        @JvmStatic
        fun newInstance() = SearchFragment()
    }
}
