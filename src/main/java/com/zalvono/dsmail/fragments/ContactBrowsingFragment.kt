/*
 * Shows one contact in an expandable list, either as a full-screen page or as a dialog window, and
 * lets the user view it, add it or edit it, then save it to the device or to the server. The
 * companion factories set the starting mode and say how to find the contact: by numeric id, by
 * email address, or not at all when adding. onCreate turns these arguments into a ContactInfo
 * lookup and picks an adapter. onViewCreated then wires the list, posts the lookup and applies the
 * mode. browseMode is the shared state read by the toolbar, the bottom buttons and the adapter, so
 * every change to it is followed by updateAccordingToBrowsingInfo. Saves go through doSaveAction:
 * a device save dismisses at once, while a server save validates first and completes
 * completableOnSave on success.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.AbstractContactDataAdapter
import com.zalvono.dsmail.adapters.ContactDataAdapter
import com.zalvono.dsmail.adapters.MailContactDataAdapter
import com.zalvono.dsmail.databinding.FragmentContactBrowsingBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.dsmail.model.contact.data.ContactBrowseMode
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.WaitingAndDismissOnExceptionStatusHandler
import com.zalvono.dsmail.model.runtime.WaitingAndDismissOnResultStatusHandler
import com.zalvono.dsmail.model.runtime.WaitingRequestStatusHandler
import com.zalvono.dsmail.net.exception.ContactNoPermissionException
import com.zalvono.dsmail.util.CountingIdlingResourceUtil
import com.zalvono.dsmail.util.ToolbarUtil
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.sylib.util.NetworkUtils
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject
import javax.inject.Inject

class ContactBrowsingFragment : BaseDialogFragment() {
    /**
     * Where a save goes. showEditDestination lists values() in declaration order and maps the
     * tapped index back through the same array, so the device entry comes first and the server
     * entry second.
     */
    private enum class SaveAction {
        TO_DEVICE, TO_DS
    }

    private var _viewBinding: FragmentContactBrowsingBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView. It and every view accessor below throw
     * outside that window.
     */
    private val viewBinding get() = _viewBinding!!
    private val rootView get() = viewBinding.root
    private val toolbar get() = viewBinding.toolbar
    private val recyclerView get() = viewBinding.rvContact
    private val bottomButtonLayoutBinding get() = viewBinding.bottomButton

    private val bottomButtonLayout
        get() = bottomButtonLayoutBinding.root
    private val buttonCancel get() = bottomButtonLayoutBinding.btnCancel
    private val buttonDone get() = bottomButtonLayoutBinding.btnDone

    @Inject
    lateinit var appStateManager: AppStateManager

    /**
     * Set from the arguments in onCreate and changed only by enterEditMode. It decides the title,
     * navigation icon, menu, button texts and the adapter's mode.
     */
    private lateinit var browseMode: ContactBrowseMode
    /**
     * Completes after a successful server save. completableOnSave exposes it typed as Completable,
     * so callers can only observe the completion.
     */
    private val subjectOnSave = CompletableSubject.create()

    val completableOnSave: Completable
        get() = subjectOnSave

    /**
     * Computed in onAttach from the screen size. When true, the bottom Cancel/Done buttons are
     * used and no navigation icon is shown. When false, the toolbar menu and navigation icon do
     * that work.
     */
    private var isDialogWindow = false
    private lateinit var contactDataAdapter: AbstractContactDataAdapter
    /**
     * Subscribed in onCreate and disposed in onDestroy.
     */
    private var contactAllDataEmptyDisposable: Disposable? = null

    @Inject
    lateinit var contactManager: ContactManager

    private var disposableContact: Disposable? = null

    /**
     * Chosen once in onCreate. It holds either the id or the email address to look up.
     */
    private lateinit var contactInfo: ContactInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
        val fragmentArguments = arguments ?: Bundle()
        // A contact id takes precedence over an email address. newInstanceForAdding stores
        // neither, so it takes the email branch with an empty Bundle. That ContactInfo is never
        // queried, because Adding mode skips queryContact.
        contactInfo = if (fragmentArguments.containsKey(FRAGMENT_ARGUMENT__CONTACT_ID)) {
            val contactId = fragmentArguments.getInt(FRAGMENT_ARGUMENT__CONTACT_ID)
            ContactIdInfo(contactId)
        } else {
            val emailBundle = fragmentArguments.getBundle(FRAGMENT_ARGUMENT__EMAIL_ADDRESS) ?: Bundle()
            val emailAddress = EmailAddress.fromBundle(emailBundle)
            ContactEmailInfo(emailAddress)
        }
        // Falls back to Browsing when the argument is missing or is not a ContactBrowseMode.
        browseMode = fragmentArguments.getSerializable(FRAGMENT_ARGUMENT__BROWSING_MODE) as? ContactBrowseMode ?: ContactBrowseMode.Browsing
        // Decided once per fragment instance. Later changes in server support do not swap the
        // adapter.
        contactDataAdapter = if (MailPlusServerInfoManager.isSupportContactPackage) {
            ContactDataAdapter()
        } else {
            MailContactDataAdapter()
        }
        contactAllDataEmptyDisposable = contactDataAdapter.observableAllDataEmpty.subscribe { isEmpty -> onContactDataEmpty(isEmpty) }
    }

    override fun setupFragmentComponent() {
        super.setupFragmentComponent()
        userFragmentComponent.inject(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isDialogWindow = ViewUtilities.isLargeScreen(context.resources)
        FirebaseEventUtil.logContactView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _viewBinding = FragmentContactBrowsingBinding.inflate(inflater, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.post { rootView.requestFocus() }
        // Restores the expanded groups from savedInstanceState. The wrapped adapter must be on the
        // RecyclerView before attachRecyclerView is called.
        val expMgr = RecyclerViewExpandableItemManager(savedInstanceState)
        val wrappedAdapter = expMgr.createWrappedAdapter(contactDataAdapter)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = wrappedAdapter

        expMgr.attachRecyclerView(recyclerView)
        // Adding has nothing to load. The query is posted, so it runs after
        // updateAccordingToBrowsingInfo below has already set the adapter's mode.
        if (browseMode != ContactBrowseMode.Adding) {
            view.post { queryContact() }
        }
        updateAccordingToBrowsingInfo()
    }

    private fun queryContact() {
        contactInfo.queryContact(contactManager, contactDataAdapter, this)
    }

    override fun onDestroyView() {
        // The binding is dropped before super so the fragment holds no view after it is destroyed.
        _viewBinding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposableContact?.dispose()
        contactAllDataEmptyDisposable?.dispose()
        super.onDestroy()
    }

    private fun enterEditMode() {
        if (checkNetWork()) {
            // A contactId of 0 from the adapter means no stored contact, for example when an email
            // lookup found none. Editing then becomes Adding. With no network an error is shown
            // and the mode stays unchanged.
            browseMode = if (contactDataAdapter.contactId == 0) {
                ContactBrowseMode.Adding
            } else {
                ContactBrowseMode.Editing
            }
            updateAccordingToBrowsingInfo()
        }
    }

    /**
     * Runs on start and on every mode change, so the toolbar and buttons are rebuilt each time.
     */
    private fun updateAccordingToBrowsingInfo() {
        updateToolbar()
        updateBottomButton()
        contactDataAdapter.updateMode(browseMode)
    }

    private fun updateToolbar() {
        // Tags the toolbar with this fragment's hashCode, and clearMenuIfNecessary below is given
        // the same hash before the mode's menu is inflated again.
        ToolbarUtil.setTag(toolbar, hashCode())
        toolbar.setTitle(browseMode.titleResId)
        if (isDialogWindow) {
            toolbar.navigationIcon = null
        } else {
            toolbar.setNavigationIcon(browseMode.navigationResId)
            toolbar.setNavigationOnClickListener { dismiss() }
        }
        ToolbarUtil.clearMenuIfNecessary(toolbar, hashCode())
        // Some modes have no menu for a given window type, in which case getMenuResId returns null
        // and nothing is inflated.
        val menuResId = browseMode.getMenuResId(isDialogWindow)
        if (menuResId != null) {
            toolbar.inflateMenu(menuResId)
        }
        // Returns true for every item, so unhandled items are consumed as well.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_done -> doSaveAction(SaveAction.TO_DS)
                R.id.action_edit_contact -> onClickEdit()
            }
            true
        }
    }

    private fun updateBottomButton() {
        // On full screen the toolbar carries done and navigation, so the bottom bar is hidden.
        if (!isDialogWindow) {
            bottomButtonLayout.visibility = View.GONE
        } else {
            // Cancel appears only in editing modes. The Done label comes from the mode.
            buttonCancel.setVisibleOrGone(browseMode.isForEditing)
            buttonCancel.setOnClickListener { dismiss() }
            buttonDone.setText(browseMode.doneResId())
            buttonDone.setOnClickListener { onClickDone() }
        }
    }

    /**
     * Outside editing modes, Done only closes the screen.
     */
    private fun onClickDone() {
        if (browseMode.isForEditing) {
            doSaveAction(SaveAction.TO_DS)
        } else {
            dismiss()
        }
    }

    /**
     * A contact that is not editable on the server is saved straight to the device. Otherwise the
     * user picks the destination.
     */
    private fun onClickEdit() {
        if (!contactDataAdapter.isRemoteEditable) {
            doSaveAction(SaveAction.TO_DEVICE)
        } else {
            showEditDestination()
        }
    }

    private fun showEditDestination() {
        // Without an activity, no chooser is shown.
        val activity = activity ?: return
        val actions = SaveAction.values()
        val displayNames = ArrayList<String>(actions.size)
        for (action in actions) {
            val label = when (action) {
                // The device choice is labelled with the phone's model name.
                SaveAction.TO_DEVICE -> Build.MODEL
                SaveAction.TO_DS -> activity.getString(R.string.diskstation)
            }
            displayNames.add(label)
        }
        AlertUtil.provideBuilder(activity)
            .setItems(displayNames.toTypedArray()) { _, index ->
                when (actions[index]) {
                    SaveAction.TO_DEVICE -> doSaveAction(SaveAction.TO_DEVICE)
                    // Choosing the server does not save. It switches into edit mode, and the save
                    // happens later from Done. Choosing the device saves immediately.
                    SaveAction.TO_DS -> enterEditMode()
                }
            }
            .create()
            .show()
    }

    private fun checkNetWork(): Boolean {
        // Returns false quietly when detached, with no error shown.
        val context = context ?: return false
        val hasNetwork = NetworkUtils.isNetworkConnected(context)
        if (!hasNetwork) {
            showError(R.string.no_network_connection)
        }
        return hasNetwork
    }

    private fun doSaveAction(action: SaveAction) {
        // The contact is built from whatever the adapter's fields hold at the moment of the click.
        val contact = contactDataAdapter.generateContact()
        when (action) {
            SaveAction.TO_DEVICE -> saveContactToLocal(contact)
            SaveAction.TO_DS -> saveContactToRemote(contact)
        }
    }

    private fun onContactDataEmpty(isEmpty: Boolean) {
        // Only editing modes react. The dialog window toggles its Done button, while full screen
        // toggles the toolbar's action_done item.
        if (browseMode.isForEditing) {
            if (isDialogWindow) {
                buttonDone.isEnabled = !isEmpty
            } else {
                toolbar.menu.findItem(R.id.action_done).isEnabled = !isEmpty
            }
        }
    }

    private fun validateFields(contact: IfContactForEdit): Boolean {
        if (TextUtils.isEmpty(contact.fullName)) {
            showError(R.string.error_no_name)
            return false
        }
        val mailItemList = contact.mailItemList
        if (mailItemList.isEmpty()) {
            showError(R.string.error_no_email)
            return false
        }
        // Each address is wrapped with an empty name so EmailAddress's own validity check can be
        // reused.
        val badEmailList = mailItemList.filter { !EmailAddress.fromNameAddress("", it.data).isValid() }.map { it.data }
        if (badEmailList.isNotEmpty()) {
            val message = TextUtils.join(", ", badEmailList)
            showError(String.format("%s\n%s", getString(R.string.error_bad_email), message))
            return false
        }
        return true
    }

    private fun showError(errorMsgResId: Int) {
        val errorMsg = getString(errorMsgResId)
        showError(errorMsg)
    }

    private fun showError(errorMsg: String) {
        val context = context ?: return
        // No alert is built once the fragment is no longer added.
        if (!isAdded) {
            return
        }
        AlertUtil.provideBuilder(context).setTitle(R.string.error).setMessage(errorMsg).setPositiveButton(R.string.str_ok, null).show()
    }

    /**
     * A device save skips validateFields and dismisses right after handing the contact to
     * ContactManager. The event records whether the contact was editable on the server.
     */
    private fun saveContactToLocal(contact: IfContactForEdit) {
        val context = context ?: return
        contactManager.saveContactToLocal(contact, context)
        dismiss()
        FirebaseEventUtil.logSaveContactToLocal(contact.isRemoteEditable)
    }

    private fun saveContactToRemote(contact: IfContactForEdit) {
        // An invalid contact returns before the idling counter is raised, so the counter stays
        // balanced.
        if (!validateFields(contact)) {
            return
        }
        // Marks the app busy for idling-resource waits, and a result or an exception marks it idle
        // again.
        CountingIdlingResourceUtil.increaseIdlingResource()
        // Both the result path and the exception path lower the counter that was raised above. On
        // a result, the save subject completes, and a new contact also posts a "contact created"
        // message through appStateManager.
        contactManager.saveContactToRemote(contact, object : WaitingAndDismissOnResultStatusHandler<Unit>(this) {
            override fun onPostResult(result: Unit) {
                super.onPostResult(result)
                subjectOnSave.onComplete()
                if (browseMode == ContactBrowseMode.Adding) {
                    appStateManager.setAsSimpleMessage(R.string.contact_created)
                }
                CountingIdlingResourceUtil.decreaseIdlingResource()
            }

            override fun onPostException(exception: Exception) {
                super.onPostException(exception)
                CountingIdlingResourceUtil.decreaseIdlingResource()
            }
        })
        // Logged once the request is issued, not when it succeeds.
        FirebaseEventUtil.logSaveContactToDs()
    }

    /**
     * How the contact is loaded. The fragment is passed in so the nested implementations, which
     * are not inner classes, can reach it without holding the outer instance.
     */
    fun interface ContactInfo {
        fun queryContact(contactManager: ContactManager, contactDataAdapter: AbstractContactDataAdapter, fragment: DialogFragment)
    }

    /**
     * Looks up by address. A missing permission is not reported as an error. The adapter still
     * gets the address with no contact, and its third argument is false only in that case.
     */
    private class ContactEmailInfo(val emailAddress: EmailAddress) : ContactInfo {
        override fun queryContact(
            contactManager: ContactManager,
            contactDataAdapter: AbstractContactDataAdapter,
            fragment: DialogFragment
        ) {
            val activity = fragment.activity
            contactManager.queryContact(emailAddress, object : WaitingRequestStatusHandler<List<IfContactForEdit>>(activity)  {
                override fun onPostException(exception: Exception) {
                    val noPermission = exception is ContactNoPermissionException
                    if (!noPermission) {
                        super.onPostException(exception)
                    }
                    contactDataAdapter.swapData(emailAddress, null, !noPermission)
                }

                override fun onPostResult(contactList: List<IfContactForEdit>) {
                    super.onPostResult(contactList)
                    // Only the first matching contact is shown. An empty result gives the adapter
                    // the address alone.
                    val contact = if (contactList.isNotEmpty()) contactList[0] else null
                    contactDataAdapter.swapData(emailAddress, contact, true)
                }
            })
        }
    }

    /**
     * Looks up by id. A missing contact and a missing permission each show a message whose OK
     * dismisses the fragment. Other errors go to the base handler.
     */
    private class ContactIdInfo(val contactId: Int) : ContactInfo {
        override fun queryContact(
            contactManager: ContactManager,
            contactDataAdapter: AbstractContactDataAdapter,
            fragment: DialogFragment
        ) {
            contactManager.queryContact(contactId, object : WaitingAndDismissOnExceptionStatusHandler<List<IfContactForEdit>>(fragment) {
                override fun onPostException(exception: Exception) {
                    if (exception !is ContactNoPermissionException) {
                        super.onPostException(exception)
                    } else {
                        showError(fragment, R.string.error_no_edit_permission)
                    }
                }

                override fun onPostResult(contactList: List<IfContactForEdit>) {
                    super.onPostResult(contactList)
                    if (contactList.isNotEmpty()) {
                        val contact = contactList[0]
                        contactDataAdapter.swapData(contact)
                    } else {
                        showError(fragment, R.string.error_contact_not_exist)
                    }
                }
            })
        }

        /**
         * Returns without showing anything when the fragment has no context.
         */
        private fun showError(fragment: DialogFragment, errorResId: Int) {
            val context = fragment.context ?: return
            AlertUtil.provideBuilder(context)
                .setMessage(errorResId)
                .setPositiveButton(R.string.str_ok) { _, _ -> fragment.dismiss() }
                .show()
        }
    }

    companion object {
        private const val FRAGMENT_ARGUMENT__EMAIL_ADDRESS = "email_address"
        private const val FRAGMENT_ARGUMENT__CONTACT_ID = "contact_id"
        private const val FRAGMENT_ARGUMENT__BROWSING_MODE = "browsing_mode"

        @JvmStatic
        fun newInstanceForEditing(emailAddress: EmailAddress): ContactBrowsingFragment =
            newInstance(emailAddress, ContactBrowseMode.Preview)

        fun newInstanceForBrowsing(emailAddress: EmailAddress): ContactBrowsingFragment =
            newInstance(emailAddress, ContactBrowseMode.Browsing)

        private fun newInstance(emailAddress: EmailAddress, mode: ContactBrowseMode): ContactBrowsingFragment {
            val fragment = ContactBrowsingFragment()
            val args = Bundle().apply {
                putBundle(FRAGMENT_ARGUMENT__EMAIL_ADDRESS, emailAddress.toBundle())
                putSerializable(FRAGMENT_ARGUMENT__BROWSING_MODE, mode)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Starts directly in Editing and looks the contact up by id rather than by address.
         */
        fun newInstanceForEditing(contactId: Int): ContactBrowsingFragment {
            val fragment = ContactBrowsingFragment()
            val args = Bundle().apply {
                putInt(FRAGMENT_ARGUMENT__CONTACT_ID, contactId)
                putSerializable(FRAGMENT_ARGUMENT__BROWSING_MODE, ContactBrowseMode.Editing)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Carries only the mode. There is no contact key, so no lookup runs and the form starts
         * empty.
         */
        fun newInstanceForAdding(): ContactBrowsingFragment {
            val fragment = ContactBrowsingFragment()
            val args = Bundle().apply {
                putSerializable(FRAGMENT_ARGUMENT__BROWSING_MODE, ContactBrowseMode.Adding)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
