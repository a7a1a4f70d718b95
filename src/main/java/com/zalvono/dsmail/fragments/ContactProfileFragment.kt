/*
 * Shows one contact's profile (avatar, name, star state and mail addresses) above a thread list
 * limited to that contact, and offers star, edit, delete and compose actions. newInstance puts the
 * contact in the arguments. onCreate reads it, builds a DataSourceInfo from it for the inherited
 * thread-list helpers, and asks the contact manager to refresh the contact. onViewCreated binds
 * the views and starts the thread loader. Star toggles, edit saves and the initial query all end
 * in onContactChanged, which re-reads the contact locally and rebinds the views; only an edit also
 * swaps the data source and reloads the threads.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.zalvono.dsmail.R
import com.zalvono.dsmail.activities.MainActivity
import com.zalvono.dsmail.databinding.ContactProfileMailAddressBinding
import com.zalvono.dsmail.databinding.FragmentContactProfileBinding
import com.zalvono.dsmail.ext.requireArgument
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.contact.data.SimpleContact
import com.zalvono.dsmail.model.data.CompositionInfo
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.SnackbarRequestStatusHandler
import com.zalvono.dsmail.model.runtime.WaitingRequestStatusHandler
import com.zalvono.dsmail.providers.contact.ContactAvatarUtils
import com.zalvono.dsmail.providers.contact.ContactUtils
import com.zalvono.dsmail.util.MenuUtil
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The parent fragment must implement Callbacks, otherwise onAttach throws ClassCastException; mail
 * composition is handed to that parent.
 */
class ContactProfileFragment : BaseThreadListFragment() {

    /**
     * The parent Fragment MUST implement this interface to handle events fired by this Fragment.
     */
    interface Callbacks : BaseThreadListFragment.Callbacks {
        /**
         * Callback for when compose new mail
         *
         * @param compositionInfo
         */
        fun onCompose(compositionInfo: CompositionInfo, dataSourceInfo: DataSourceInfo, entryValue: ComposerFragment.Entry?)
    }

    /**
     * Set in onAttach and cleared in onDetach, so every call through it is null-safe.
     */
    private var mCallbacks: Callbacks? = null
    /**
     * Assigned in onCreate from the arguments and replaced on each contact update; reading it
     * before onCreate throws.
     */
    private lateinit var mSimpleContact: SimpleContact

    private var _viewBinding: FragmentContactProfileBinding? = null
    /**
     * True only between onViewCreated and onDestroyView, so contact updates arriving without a
     * view are stored but not bound.
     */
    private var isViewCreated = false
    /**
     * Subscription to the edit dialog's save signal; disposed before each new edit and when the
     * view is destroyed.
     */
    private var disposableOnContactChanged: Disposable? = null

    @Inject
    lateinit var mSynoContactManager: SynoContactManager

    @Inject
    lateinit var mAccountManager: AccountManager

    override val callbacks: Callbacks?
        get() {
        return mCallbacks
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setupCallbacks()
    }

    private fun setupCallbacks() {
        // Returns early once set, so a repeated attach does not re-check the parent.
        if (mCallbacks != null)
            return

        val parent = parentFragment
        if (parent !is Callbacks) {
            // If the fragment is hosted directly by an activity, parentFragment is null and the
            // message starts with "null".
            throw ClassCastException(parentFragment.toString() + " must implement " + Callbacks::class.java.toString())
        } else {
            mCallbacks = parent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArgument()
        // Throws if the argument is missing or is not a SimpleContact.
        mSimpleContact = args.getSerializable(KEY_CONTACT) as? SimpleContact
            ?: throw ClassCastException("contact is not SimpleContact")

        pushFirebaseEventIfNecessary(args)

        // The data source must be set before binding the action helper, which uses it, and before
        // the loader starts in onViewCreated.
        val dataSourceInfo = setupDataSource()
        mActionHelper.bind(dataSourceInfo, childFragmentManager)
        queryContact()
    }

    private fun pushFirebaseEventIfNecessary(args: Bundle) {
        // No event is logged when newInstance was given a null entry value.
        val entryValue = args.getString(KEY_ENTRY_VALUE) ?: return
        FirebaseEventUtil.logClickContact(entryValue)
    }

    private fun setupDataSource(): DataSourceInfo {
        // The same instance is stored in the UI cache and the data mode helper, so both describe
        // the same contact-based source.
        return DataSourceInfo.generateByContact(mAccountManager, mSimpleContact).also {
            mDataSetManager.uiCacheDataSourceInfo = it
            mDataModeHelper.setDataSource(it)
        }
    }

    private fun swapDataSource() {
        // Scrolls to the top, rebuilds the data source from the current contact, and resets the
        // loader so threads reload for the updated contact.
        scrollToTop()

        val dataSourceInfo = setupDataSource()
        mActionHelper.swapDataSource(dataSourceInfo)
        resetLoader()
    }

    private fun queryContact() {
        // The returned list is ignored; on success the contact is re-read through onContactChanged
        // without touching the thread list.
        val statusHandler = object : SimpleWorkStatusHandler<List<IfContactForEdit>>() {
            override fun onPostResult(contactList: List<IfContactForEdit>) {
                onContactChanged(updateThreadList = false)
            }
        }
        mSynoContactManager.queryContact(mSimpleContact.contactId, statusHandler)
    }

    override val mIsEnableRefresh: Boolean
        get() = false

    override val mEmptyTextRes: Int
        get() = R.string.no_search_result

    override fun setupFragmentComponent() {
        userFragmentComponent.inject(this)
    }

    /**
     * Throws IllegalStateException outside the span from onCreateView to onDestroyView.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)

    private val ivPhoto get() = viewBinding.ivPhoto
    private val tvName get() = viewBinding.tvName
    private val ivStarred get() = viewBinding.ivStarred
    private val primaryMailLayoutBinding get() = viewBinding.primaryMail
    private val mailsLayout get() = viewBinding.mailsLayout
    private val ivExpand get() = viewBinding.ivExpand

    // only for two columns
    private val ivMore get() = viewBinding.ivMore

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _viewBinding = FragmentContactProfileBinding.inflate(inflater, container, /* attachToRoot= */false)
        // Hands the nested search-result page to the base class, which drives the thread list
        // inside it.
        _threadListPageBinding = viewBinding.searchResultPage
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true

        bindActions()
        bindProfile()

        val loaderManager = supportLoaderManager
        // Loader arguments come from the data source set in onCreate or the latest swap.
        val args = mDataModeHelper.dataSource.toBundle()
        loaderManager.initLoader(mThreadLoaderId, args, mThreadListLoaderCallbacks)
    }

    override fun onDestroyView() {
        isViewCreated = false
        // Stops the edit dialog's save signal from reaching this fragment once its view is gone.
        disposableOnContactChanged?.dispose()
        _viewBinding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        mCallbacks = null
        super.onDetach()
    }

    override fun setupTitle() {
        if (!isAdded) return
        mToolbar?.setTitle(R.string.contact_profile)
    }

    override fun onCreateToolbarMenu(toolbar: Toolbar) {
        // In two-column mode the same menu is shown through the ivMore popup instead.
        if (!MainActivity.isTwoColumns) {
            toolbar.inflateMenu(R.menu.contact_profile)
        }
    }

    /**
     * Unknown item ids still return true, so every click is treated as handled.
     */
    override fun onToolbarItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menu_item_edit -> {
            editContact()
            true
        }

        R.id.menu_item_delete -> {
            deleteContact()
            true
        }

        else -> true
    }

    /**
     * Returns silently when detached or when ContactUtils finds no contact for the id, leaving the
     * current contact and views unchanged.
     */
    fun onContactChanged(updateThreadList: Boolean) {
        val context = context ?: return
        val contact = ContactUtils.queryContact(context, mSimpleContact.contactId) ?: return
        updateContact(contact, updateThreadList)
    }

    private fun updateContact(contact: SimpleContact, updateThreadList: Boolean) {
        mSimpleContact = contact

        // The contact is stored first, so a later onViewCreated binds the newest data.
        if (!isViewCreated) return
        bindProfile()
        if (updateThreadList)
            swapDataSource()
    }

    private fun bindActions() {
        ivStarred.setOnClickListener { toggleStar() }
        ivExpand.setOnClickListener { setAsMailListExpand(!isMailListExpand) }
        if (MainActivity.isTwoColumns) {
            bindTwoColumnsMore()
        }
    }

    private var isMailListExpand = false

    /**
     * For example, true shows the open icon and makes mailsLayout visible; false shows the closed
     * icon and hides it.
     */
    private fun setAsMailListExpand(value: Boolean) {
        isMailListExpand = value
        val drawable = if (isMailListExpand) R.drawable.bt_s_expand_open else R.drawable.bt_s_expand_close
        ivExpand.setImageResource(drawable)
        mailsLayout.setVisibleOrGone(isMailListExpand)
    }

    private fun bindTwoColumnsMore() {
        // The popup is built once per view and routes through onToolbarItemSelected, so edit and
        // delete behave as in the toolbar menu.
        ivMore.visibility = View.VISIBLE

        val popup = MenuUtil.providePopupMenu(ivMore.context, ivMore).apply {
            inflate(R.menu.contact_profile)
            setOnMenuItemClickListener {
                onToolbarItemSelected(it)
            }
        }

        ivMore.setOnClickListener {
            popup.show()
        }
    }

    /**
     * Called on view creation and on every contact update; each step overwrites earlier state, and
     * bindMails clears old rows, so rebinding is repeatable.
     */
    private fun bindProfile() {
        ContactAvatarUtils.showContactAvatar(lifecycleScope, ivPhoto, mSimpleContact)
        tvName.text = mSimpleContact.displayName
        bindStar()
        bindIvExpand()
        bindMails()
    }

    private fun bindStar() {
        val drawable = if (mSimpleContact.isStarred) R.drawable.bt_star else R.drawable.bt_unstar_lc3
        ivStarred.setImageResource(drawable)
    }

    private fun bindIvExpand() {
        // The expand button appears only with more than one address; with one or none, the list is
        // forced collapsed so an earlier expanded state cannot keep an empty layout shown.
        val visible = mSimpleContact.mailList.size > 1
        ivExpand.setVisibleOrGone(visible)

        if (!visible) {
            setAsMailListExpand(false)
        }
    }

    private fun bindMails() {
        // A null primary mail shows as empty text; tapping it does nothing because triggerSendMail
        // ignores blank addresses.
        bindMail(mSimpleContact.primaryMail.orEmpty(), primaryMailLayoutBinding)

        val layoutInflater = LayoutInflater.from(context)

        val otherMails = mailsLayout.run {
            // Old rows are removed before new ones are inflated, so rebinding never duplicates
            // them. The filter drops every copy of the primary mail: with mailList [a, b, c] and
            // primary b, rows a and c are added.
            removeAllViewsInLayout()
            mSimpleContact.mailList.filterTo(ArrayList()) { it != mSimpleContact.primaryMail }
        }

        otherMails.forEach { mail ->
            val viewBinding = ContactProfileMailAddressBinding.inflate(layoutInflater, mailsLayout, /* attachToParent= */true)
            bindMail(mail, viewBinding)
        }
    }

    private fun bindMail(mail: String, viewBinding: ContactProfileMailAddressBinding) {
        viewBinding.tvMail.text = mail
        viewBinding.tvMail.setOnClickListener { triggerSendMail(mail) }
    }

    private fun toggleStar() {
        // The local star state is not changed here; only after the request succeeds is the contact
        // re-read and the icon rebound.
        val contactId = mSimpleContact.contactId
        val nextIsStarred = mSimpleContact.isStarred.not()

        val statusHandler = object : SnackbarRequestStatusHandler<Unit>(requireContext()) {
            override fun onPostResult(result: Unit) {
                onContactChanged(updateThreadList = false)
            }
        }
        mSynoContactManager.setContactStar(contactId, nextIsStarred, statusHandler)
    }

    private fun triggerSendMail(mail: String?) {
        // Also covers blank addresses, such as an empty primary mail.
        if (mail.isNullOrBlank()) return

        // A new draft with this one address as its only recipient, opened against the inbox data
        // source rather than the contact's.
        val compositionInfo = CompositionInfo.generateInstanceForCreate().also { info ->
            info.toList = listOf(mail)
        }
        mCallbacks?.onCompose(compositionInfo, DataSourceInfo.generateInbox(), ComposerFragment.Entry.ContactProfile)
    }

    fun editContact() {
        if (!checkEditable()) return

        // Drops the previous dialog's subscription so only the latest dialog's save triggers an
        // update.
        disposableOnContactChanged?.dispose()

        val dialog = ContactBrowsingFragment.newInstanceForEditing(mSimpleContact.contactId)
        dialog.showWithCheck(parentFragmentManager, "")

        // A save rebinds the profile and rebuilds the thread list from the updated contact.
        disposableOnContactChanged = dialog.completableOnSave.subscribe {
            onContactChanged(updateThreadList = true)
        }

    }

    fun deleteContact() {
        if (!checkDeletable()) return
        // The request runs only after the user confirms; on success the activity goes back,
        // leaving the profile.
        showDeleteContactConfirm {
            val statusHandler = object : WaitingRequestStatusHandler<Unit>(activity) {
                override fun onPostResult(result: Unit) {
                    super.onPostResult(result)
                    this@ContactProfileFragment.activity?.onBackPressed()
                }
            }
            mSynoContactManager.deleteContact(mSimpleContact.contactId, statusHandler)
        }
    }

    private fun checkEditable(): Boolean {
        val message = when {
            // An editable contact returns true straight out of the when; otherwise the message
            // depends on whether it is a team contact.
            mSimpleContact.isEditable ->
                return true

            mSimpleContact.isTeamContact ->
                R.string.edit_team_contact_warning

            else ->
                R.string.edit_no_permission_contact_warning
        }
        AlertUtil.showAlert(activity, message)
        return false
    }

    private fun checkDeletable(): Boolean {
        if (mSimpleContact.isDeletable) return true
        val message = when {
            // An editable team contact that cannot be deleted gets the hideable warning; other
            // team contacts get the plain team warning.
            mSimpleContact.isTeamContact ->
                if (mSimpleContact.isEditable) R.string.delete_team_contact_hideable_warning
                else R.string.delete_team_contact_warning

            else ->
                R.string.delete_no_permission_contact_warning
        }

        AlertUtil.showAlert(activity, message)
        return false
    }

    private fun showDeleteContactConfirm(delete: () -> Unit) {
        // Without an activity no dialog is shown and delete never runs; the negative button just
        // dismisses.
        val activity = activity ?: return
        AlertUtil.provideBuilder(activity)
            .setTitle(R.string.delete_contact)
            .setMessage(R.string.delete_contact_warn)
            .setPositiveButton(R.string.action_delete) { _, _ ->
                delete()
            }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }

    companion object {
        private const val KEY_ENTRY_VALUE = "entry_value"
        private const val KEY_CONTACT = "contact"

        @JvmStatic
        fun newInstance(
            simpleContact: SimpleContact,
            entryValue: String?,
        ): ContactProfileFragment {
            val argument = Bundle().apply {
                putSerializable(KEY_CONTACT, simpleContact)
                putString(KEY_ENTRY_VALUE, entryValue)
            }
            return ContactProfileFragment().also { it.arguments = argument }
        }
    }
}
