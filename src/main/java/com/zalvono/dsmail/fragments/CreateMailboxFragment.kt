/*
 * Provides the screen for creating, editing or deleting a mailbox by filling in the hooks of
 * CreateFolderFragment with this screen's views and mailbox requests. onCreate reads optional
 * mailbox and parent bundles from the arguments and builds an EditModeInfo holding the original
 * entry and a clone of it. The base class reads that state through editModeInfo, and picking a
 * parent in a child ChooseMailboxFragment replaces the parent on the current entry. Done and
 * delete actions go to MailboxRequestHelper with a handler bound to this fragment. The view
 * getters work only between onCreateView and onDestroyView, while the binding exists.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentCreateMailboxBinding
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.runtime.WaitingAndDismissOnResultStatusHandler
import com.zalvono.dsmail.util.request.MailboxRequestHelper
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

class CreateMailboxFragment : CreateFolderFragment(R.string.create_mailbox, R.string.edit_mailbox, R.string.confirm_delete_mailbox),
    ChooseMailboxFragment.Callbacks {
    companion object {
        const val FRAGMENT_TAG_FOR_CHOOSING_PARENT = "choose_parent"

        // arguments
        private const val FRAGMENT_ARGUMENT_KEY__MAILBOX_INFO = "mailbox_info"
        private const val FRAGMENT_ARGUMENT_KEY__PARENT_MAILBOX_INFO = "parent_mailbox_info"

        /**
         * Leaves both argument bundles out, so onCreate starts a new mailbox with an empty name
         * under MailboxInfo.ALL.
         */
        fun newInstance(): CreateMailboxFragment {
            return CreateMailboxFragment().apply {
                val arguments = Bundle()

                this.arguments = arguments
            }
        }

        /**
         * Stores both mailboxes as bundles, which onCreate rebuilds with MailboxInfo.fromBundle;
         * the edited mailbox supplies originalId and the starting name.
         */
        fun newInstanceForEditing(parentMailboxInfo: MailboxInfo, mailboxInfo: MailboxInfo): CreateMailboxFragment {
            return CreateMailboxFragment().apply {
                val arguments = Bundle().also { it ->
                    it.putBundle(FRAGMENT_ARGUMENT_KEY__PARENT_MAILBOX_INFO, parentMailboxInfo.toBundle())
                    it.putBundle(FRAGMENT_ARGUMENT_KEY__MAILBOX_INFO, mailboxInfo.toBundle())
                }

                this.arguments = arguments
            }
        }
    }

    private var _viewBinding: FragmentCreateMailboxBinding? = null
    /**
     * Throws IllegalStateException when read before onCreateView or after onDestroyView, because
     * _viewBinding is null then.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)

    private val locationChooserBinding get() = viewBinding.locationChooser

    override val toolbar
        get() = viewBinding.toolbar

    override val editTextItemName
        get() = viewBinding.etMailboxName

    override val layoutChooseParent
        get() = locationChooserBinding.root

    override val textViewChosenParentName
        get() = locationChooserBinding.tvChosenLocation

    override val btnCancel
        get() = viewBinding.layoutButtons.btnCancel

    override val btnDone
        get() = viewBinding.layoutButtons.btnDone

    //// The attributes for create/edit mailbox ////
    private class EditMailboxInfo(name: String, var parentMailboxInfo: MailboxInfo) :
        EditItemInfo(name) {
        override val parentId: Int
            get() {
            return parentMailboxInfo.id
        }

        /**
         * Names are compared after trimming and parents by id only, so "Inbox " under parent 3
         * equals "Inbox" under parent 3; hashCode trims the same way so equal entries hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is EditMailboxInfo) {
                return false
            }

            return EqualsBuilder().append(name.trim(), other.name.trim())
                .append(parentId, other.parentId)
                .isEquals
        }

        override fun hashCode(): Int {
            return HashCodeBuilder().append(name.trim())
                .append(parentId)
                .toHashCode()
        }

        /**
         * The clone shares the same parentMailboxInfo reference, and updateParentMailbox swaps
         * that reference instead of changing the MailboxInfo, so an entry that is not updated
         * keeps its parent.
         */
        override fun clone(): EditMailboxInfo {
            return EditMailboxInfo(name, parentMailboxInfo)
        }
    }


    private class EditModeInfo(isForCreate: Boolean, originalId: Int, originalEditInfo: EditMailboxInfo) :
        AbsEditModeInfo<EditMailboxInfo>(isForCreate, originalId, originalEditInfo, originalEditInfo.clone()) {
        companion object {
            fun generateInstance(originalMailboxInfo: MailboxInfo?, parentMailboxInfo: MailboxInfo): EditModeInfo {
                // With no original mailbox the name is empty, the id is 0 and isForCreate is true;
                // otherwise the name and id come from the mailbox being edited.
                return EditMailboxInfo(originalMailboxInfo?.name ?: "", parentMailboxInfo).let { originalEditInfo ->
                    val itemId = originalMailboxInfo?.id ?: 0
                    val isForCreate = originalMailboxInfo == null
                    EditModeInfo(isForCreate, itemId, originalEditInfo)
                }
            }
        }

        fun updateParentMailbox(parentMailboxInfo: MailboxInfo) {
            currentEditItemInfo.parentMailboxInfo = parentMailboxInfo
        }

        override fun getCurrentParentDisplayName(context: Context?): String {
            return currentEditItemInfo.parentMailboxInfo.let {
                // The root parent is labelled with the mailbox string resource instead of its
                // path, or with an empty string when no context is given.
                if (it.isRoot)
                    context?.getString(R.string.mailbox) ?: ""
                else
                    it.path
            }
        }
    }

    private lateinit var mEditModeInfo: EditModeInfo

    //// Life Cycle ////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing mailbox bundle means create mode; a missing parent bundle falls back to
        // MailboxInfo.ALL.
        val originalMailboxInfo = arguments?.getBundle(FRAGMENT_ARGUMENT_KEY__MAILBOX_INFO)?.let { MailboxInfo.fromBundle(it) }
        val parentMailboxInfo = arguments?.getBundle(FRAGMENT_ARGUMENT_KEY__PARENT_MAILBOX_INFO)?.let { MailboxInfo.fromBundle(it) }
            ?: MailboxInfo.ALL

        // Must run before any callback below reads mEditModeInfo, since it is lateinit and an
        // earlier read throws.
        mEditModeInfo = EditModeInfo.generateInstance(originalMailboxInfo, parentMailboxInfo)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _viewBinding = FragmentCreateMailboxBinding.inflate(inflater, container, false)

        return viewBinding.root
    }

    //// ChooseMailboxFragment.Callbacks ////
    override fun showChoosingParent(parentId: Int, filteredOutIdList: List<Int>) {
        ChooseMailboxFragment.newInstanceForChoosingParent(parentId, filteredOutIdList).showWithCheck(childFragmentManager, FRAGMENT_TAG_FOR_CHOOSING_PARENT)
    }

    /**
     * Called by the child chooser; the parent label is refreshed from the new state and updateDone
     * is then called so the base class sees the change.
     */
    override fun onChooseMailbox(mailboxInfo: MailboxInfo) {
        mEditModeInfo.updateParentMailbox(mailboxInfo)
        textViewChosenParentName.text = mEditModeInfo.getCurrentParentDisplayName(context)

        updateDone()
    }

    //// CreateFolderFragment ////
    override fun onDoneCreate() {
        val parentId = mEditModeInfo.currentParentId
        val name = mEditModeInfo.currentItemName

        MailboxRequestHelper.requestToCreateMailbox(name, parentId, WaitingAndDismissOnResultStatusHandler(this))
    }

    override fun onDoneEdit() {
        val mailboxId = mEditModeInfo.originalId
        // Only changed fields are sent and unchanged ones go as null, so a rename alone sends
        // parentId as null and a move alone sends name as null.
        val parentId = if (mEditModeInfo.isParentChanged) mEditModeInfo.currentParentId else null
        val name = if (mEditModeInfo.isNameChanged) mEditModeInfo.currentItemName else null

        MailboxRequestHelper.requestToSetMailbox(mailboxId, name, parentId, WaitingAndDismissOnResultStatusHandler(this))
    }

    override fun onDelete() {
        // The delete request takes a list of ids, and here the list holds only the edited
        // mailbox's originalId.
        MailboxRequestHelper.requestToDeleteMailbox(ArrayList<Int>().also { it.add(mEditModeInfo.originalId) }, WaitingAndDismissOnResultStatusHandler(this))
    }

    override fun onDestroyView() {
        // Cleared before super so that the binding is not kept after the view is destroyed.
        _viewBinding = null
        super.onDestroyView()
    }

    override val invalidCharacters: List<Char>
        get() {
        // A dot and a slash are the characters this screen reports as not allowed in a mailbox
        // name.
        return listOf('.', '/')
    }

    override val editModeInfo: AbsEditModeInfo<*>
        get() {
        return mEditModeInfo
    }
}
