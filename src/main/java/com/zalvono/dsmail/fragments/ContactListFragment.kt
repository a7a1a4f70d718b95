/*
 * Displays the user's contacts inside a parent fragment, which must implement Callbacks and
 * supplies the toolbar and profile navigation. onAttach resolves the callbacks, onViewCreated sets
 * up the toolbar, menu and swipeable list, and then subscribes to the contact manager so that each
 * emission rebuilds the list. The list runs in one of three modes: a fixed filter passed as an
 * argument (no menu), interactive search while the search view is expanded, or all contacts with a
 * starred section first. The last search text lives on the fragment instance, so a recreated view
 * restores the search.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.ContactListAdapter
import com.zalvono.dsmail.databinding.FragmentContactListBinding
import com.zalvono.dsmail.ext.doContactSearchFilter
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.contact.data.ContactListItemModel
import com.zalvono.dsmail.model.contact.data.SimpleContact
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.model.runtime.SnackbarRequestStatusHandler
import com.zalvono.dsmail.providers.contact.ContactUtils
import com.zalvono.dsmail.util.ToolbarUtil
import com.zalvono.dsmail.widget.KeepExpandStateSearchView
import com.zalvono.dsmail.widget.recyclerview.DividerItemDecoration
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class ContactListFragment : BaseFragment(), IfMailFragment {
    //region Related Objects
    //region [View] Packages & Constants

    companion object {
        /**
         * newInstance stores a null filter as "", and onViewCreated treats an empty value as "no
         * filter".
         */
        private const val FRAGMENT_ARGUMENT_KEY_FILTER = "param_contact_filter"

        @JvmStatic
        fun newInstance(filterInput: String?): ContactListFragment {
            return ContactListFragment()
                .apply {
                    arguments = Bundle()
                        .apply {
                            putString(FRAGMENT_ARGUMENT_KEY_FILTER, filterInput ?: "")
                        }
                }
        }
    }

    /**
     * The parent fragment must implement this, or setupCallbacks throws a ClassCastException
     * during onAttach.
     */
    interface Callbacks : IfFragmentCallbacks {
        //region API

        fun openContactProfileFragment(simpleContact: SimpleContact, entry: FireBaseEvent.ContactProfileEntry)

        //endregion
    }

    //endregion
    //endregion
    //region We Properties
    //region View & Data

    @Inject
    lateinit var contactManager: SynoContactManager

    //region View

    private lateinit var recyclerViewTouchActionGuardManager: RecyclerViewTouchActionGuardManager
    /**
     * Wraps the adapter to add swiping. It is created in initRecyclerView and released in
     * onDestroyView.
     */
    private lateinit var recyclerViewSwipeManager: SynoRecyclerViewSwipeManager
    private lateinit var searchMenuItem: MenuItem
    private lateinit var addContactItem: MenuItem
    /**
     * Only initMenu assigns this, so isSearchMode can be called only after a menu was set up.
     */
    private lateinit var searchView: KeepExpandStateSearchView
    /**
     * Non-null only from onCreateView until onDestroyView. Access goes through
     * contactListViewBinding.
     */
    private var _contactListBinding: FragmentContactListBinding? = null

    //endregion
    //region Data

    private var disposableSortedSimpleContactData: Disposable? = null
    /**
     * Kept across view recreation. onViewCreated uses it to re-expand the search and refill the
     * query.
     */
    private var prevSearchInput: String? = null


    //endregion
    //endregion
    //region Action Objects

    private val itemClickListener = object : ContactListAdapter.OnItemClickListener {
        override fun onItemClick(contact: SimpleContact) {
            // Opens the profile through the parent, tagging the entry point as the contact list.
            callbacks?.openContactProfileFragment(contact, FireBaseEvent.ContactProfileEntry.CONTACT_LIST)
        }

        override fun onItemSwipeActionStarred(contact: SimpleContact, starred: Boolean) {
            // Sends the star change for this contact's id to the manager, with a snackbar handler
            // for the request status.
            contactManager.setContactStar(contact.contactId, starred, SnackbarRequestStatusHandler(requireContext()))
        }
    }

    //endregion
    //endregion
    //region Our Properties
    //region Gadgets

    private val contactListAdapter = ContactListAdapter(itemClickListener)
    /**
     * Throws if the view is accessed before onCreateView or after onDestroyView.
     */
    private val contactListViewBinding get() = _contactListBinding
            ?: throw IllegalStateException("Required value was null.".toString())

    //endregion
    //region Action

    private val onQueryTextListener = object : SearchView.OnQueryTextListener {
        // Submitting is consumed without extra work, because filtering already happens on every
        // text change.
        override fun onQueryTextSubmit(query: String) = true

        override fun onQueryTextChange(newText: String): Boolean {
            // Ignores text changes while the fragment is being removed, so prevSearchInput keeps
            // the last real input.
            if (isRemoving) {
                return false
            }

            // Recorded even when not in search mode, and returns false in that case.
            prevSearchInput = newText

            if (isSearchMode()) {
                // Scrolls to the top once the adapter commits the new list. Empty text yields an
                // empty list, per getFilteredContacts.
                contactListAdapter.updateItem(getFilteredContacts(newText)) { recyclerView.scrollToPosition(0) }
                return true
            }

            return false
        }
    }

    //endregion
    //region Data

    private var allSimpleContactList: List<SimpleContact> = emptyList()

    //endregion
    //region Callback & Listeners

    private var callbacks: Callbacks? = null

    //endregion
    //region [Gadget] helpers

    private val recyclerView: RecyclerView
        get() = contactListViewBinding.contactList

    //endregion
    //endregion
    //region o Overrode
    //region BaseFragment o Fun

    override fun setupFragmentComponent() {
        // Injects contactManager. The field is used by the item listener and onViewCreated.
        userFragmentComponent.inject(this)
    }

    //endregion
    //region Fragment o Lifecycle o Fun

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setupCallbacks()
    }

    private fun setupCallbacks() {
        // Makes repeated attaches keep the first callbacks.
        if (callbacks != null) {
            return
        }

        if (parentFragment !is Callbacks) {
            throw ClassCastException(parentFragment.toString() + " must implement " + Callbacks::class.java.toString())
        }
        callbacks =  parentFragment as? Callbacks
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates without a parent; the fragment framework attaches the returned root.
        _contactListBinding = FragmentContactListBinding.inflate(layoutInflater, null, false)
        return contactListViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter observes the view lifecycle and is removed again in onDestroyView.
        viewLifecycleOwner.lifecycle.addObserver(contactListAdapter)

        val filterInput = arguments?.getString(FRAGMENT_ARGUMENT_KEY_FILTER).orEmpty()
        val needsFilter = filterInput.isNotEmpty()

        // In filter mode the title is the filter text and no menu is built. Otherwise the title is
        // the contact string and the menu is added.
        setupView(if (needsFilter) filterInput else getString(R.string.contact), needsFilter.not())

        prevSearchInput?.let { prevInput ->
            if (prevInput.isNotEmpty()) {
                // Expanding triggers enterSearchMode before setQuery refills the text and filters.
                searchMenuItem.expandActionView()
                searchView.setQuery(prevInput, false)
            }
        }

        // Each emission reloads the full list from the manager, then chooses data by mode. The
        // filter check comes first, so isSearchMode is never reached in filter mode.
        disposableSortedSimpleContactData =  contactManager.observableWithNewContactData
            .subscribe {

                allSimpleContactList = contactManager.getContactList()

                val dataToUpdate = when {
                    needsFilter -> getFilteredContacts(filterInput)
                    isSearchMode() -> getFilteredContacts(searchView.query?.toString().orEmpty())
                    else -> getDisplayAllContacts()
                }

                // The sticky header is shown only in the all-contacts view.
                contactListAdapter.updateItemAndHeadStatus(
                    dataToUpdate,
                    needsFilter.not() && isSearchMode().not()
                )
            }
    }

    private fun setupView(title: String, hasMenu: Boolean) {
        val toolbar = initToolbar(title)
        // The menu, and therefore searchView and addContactItem, exist only when the parent
        // returned a toolbar and no filter was given.
        if (toolbar != null && hasMenu) {
            initMenu(toolbar)
        }

        initRecyclerView()
    }

    private fun initToolbar(title: String): Toolbar? {
        return callbacks?.getRelatedToolbar(tag)?.apply {
            // Tags the toolbar with this fragment's hash and passes the same hash to
            // clearMenuIfNecessary.
            ToolbarUtil.setTag(this, this@ContactListFragment.hashCode())
            this.title = title
            ToolbarUtil.clearMenuIfNecessary(this, this@ContactListFragment.hashCode())
        }
    }

    private fun initRecyclerView() {
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = RefactoredDefaultItemAnimator()
            addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
            setHasFixedSize(true)
        }

        recyclerViewTouchActionGuardManager = RecyclerViewTouchActionGuardManager().apply {
            // Blocks vertical scrolling while item animations run.
            setInterceptVerticalScrollingWhileAnimationRunning(true)
            isEnabled = true
            attachRecyclerView(recyclerView)
        }

        recyclerViewSwipeManager = SynoRecyclerViewSwipeManager()
        // The RecyclerView receives the swipe-wrapped adapter, and the manager attaches after
        // wrapping.
        recyclerView.adapter = recyclerViewSwipeManager.createWrappedAdapter(contactListAdapter)
        recyclerViewSwipeManager.attachRecyclerView(recyclerView)
    }

    private fun initMenu(toolbar: Toolbar) {
        val menu = toolbar.menu

        toolbar.inflateMenu(R.menu.contact_list)
        // The menu items are looked up only after inflateMenu has filled the menu.
        searchMenuItem = menu.findItem(R.id.menu_item_search)
        addContactItem = menu.findItem(R.id.action_add)

        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.action_add) {
                val contactProfile = ContactBrowsingFragment.newInstanceForAdding()
                // Opens the add-contact screen on the parent's fragment manager with an empty tag.
                contactProfile.showWithCheck(parentFragmentManager, "")
            }

            // Every menu click is reported as handled.
            true
        }

        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                enterSearchMode()
                return true
            }

            override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                leaveSearchMode()
                return true
            }
        })

        (searchMenuItem.actionView as? KeepExpandStateSearchView)?.run {
            // The action view must be a KeepExpandStateSearchView; otherwise setup fails with a
            // ClassCastException.
            searchView = this
        } ?: throw ClassCastException("${searchMenuItem.actionView} is not KeepExpandStateSearchView.")

        searchView.run {
            queryHint = getString(R.string.contacts_search_hint)
            setOnQueryTextListener(onQueryTextListener)
        }
    }

    private fun enterSearchMode() {
        // Hides "add" and clears the list, so results appear only once text is typed.
        addContactItem.isVisible = false
        contactListAdapter.updateItemAndHeadStatus(emptyList(), false)
    }

    private fun leaveSearchMode() {
        // Restores "add" and the full list with its sticky header, then scrolls to the top after
        // the commit.
        addContactItem.isVisible = true
        contactListAdapter.updateItemAndHeadStatus(
            itemList = getDisplayAllContacts(),
            stickyHeader = true,
            commitCallback = {
                recyclerView.scrollToPosition(0)
            }
        )
    }

    /**
     * Search mode means the search view is expanded. This requires initMenu to have run.
     */
    private fun isSearchMode() = searchView.isInActionViewExpanded

    /**
     * Builds one item per (contact, mail address) pair, then filters. For example, a contact with
     * two addresses gives two candidates. Empty input returns an empty list, and input matching
     * nothing returns a single "no results" placeholder.
     */
    private fun getFilteredContacts(filterInput: String): List<ContactListItemModel> {
        if (filterInput.isEmpty()) {
            return emptyList()
        }

        return allSimpleContactList
            .flatMap { contact ->
                contact.mailList.map {
                    ContactListItemModel(ContactListItemModel.ContactItemModelType.NORMAL, contact, it)
                }
            }.doContactSearchFilter(filterInput)
            .ifEmpty {
                listOf(ContactListItemModel.getEmptyContactFilteredItemModel())
            }
    }

    /**
     * Starred contacts appear twice: once as STARRED items in source order, and again among the
     * NORMAL items sorted by sortKey. For example, 3 contacts with 1 starred give 1 + 3 = 4 items.
     * An empty source gives a single empty-state item.
     */
    private fun getDisplayAllContacts(): List<ContactListItemModel> {
        if (allSimpleContactList.isEmpty()) {
            return listOf(ContactListItemModel.getEmptyContactItemModel())
        }

        val starredItems = allSimpleContactList
            .filter { it.isStarred }
            .map {
                ContactListItemModel(ContactListItemModel.ContactItemModelType.STARRED, it)
            }

        val regularItems = allSimpleContactList
            .map {
                ContactListItemModel(ContactListItemModel.ContactItemModelType.NORMAL, it)
            }
            .sortedWith(ContactUtils.getContactComparator { it.sortKey })

        return starredItems + regularItems
    }

    override fun onDestroyView() {
        // Releases the managers and detaches the adapter before the binding is cleared, because
        // recyclerView reads through the binding.
        recyclerViewSwipeManager.release()
        recyclerViewTouchActionGuardManager.release()

        recyclerView.run {
            itemAnimator = null
            adapter = null
        }

        // Stops list updates for the destroyed view. A new subscription is made in the next
        // onViewCreated.
        disposableSortedSimpleContactData?.dispose()
        _contactListBinding = null
        viewLifecycleOwner.lifecycle.removeObserver(contactListAdapter)
        super.onDestroyView()
    }

    override fun onDetach() {
        // Dropped on detach, so item clicks after this reach no parent.
        callbacks = null
        super.onDetach()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only portrait and landscape changes ask the adapter to recheck its header.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT,
            Configuration.ORIENTATION_LANDSCAPE -> contactListAdapter.invalidateHeaderIfNeeded()
            else -> { }
        }
    }

    //endregion
    //region IfFragmentCallbacks o Fun

    override fun handleBack(isFromAppIcon: Boolean) = false

    /**
     * Does nothing, because initToolbar sets the title during view setup.
     */
    override fun invalidateTitle() { }

    //endregion
    //endregion
}
