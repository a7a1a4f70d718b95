/*
 * A mailbox picker that lists mailboxes in one of four modes: management, choosing a parent,
 * search or move. The companion factories store the mode and optional ID lists in the arguments
 * Bundle. onCreate reads them back, defaulting to ForManagement, and builds
 * ChooseMailboxDisplayOptions and a ChooseMailboxAdapter, which the base class reads through the
 * adapter and displayOptions overrides. In the picking modes a clicked MailboxNode's MailboxInfo
 * goes to Callbacks.onChooseMailbox and the fragment dismisses itself. In management mode clicks
 * open CreateMailboxFragment for editing, and the delete action sends a delete request through
 * MailboxRequestHelper.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle

import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.ChooseItemAdapter
import com.zalvono.dsmail.adapters.ChooseMailboxAdapter
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.data.mailbox.ChooseMailboxDisplayOptions
import com.zalvono.dsmail.model.data.mailbox.ChooseMailboxMode
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxNode
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.runtime.WaitingRequestStatusHandler
import com.zalvono.dsmail.model.data.tree.TreeNode
import com.zalvono.dsmail.util.request.MailboxRequestHelper
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

import io.reactivex.Observable

import java.io.Serializable

import javax.inject.Inject

class ChooseMailboxFragment : ChooseItemFragment<ChooseMailboxFragment.Callbacks, MailboxNode>() {
    /*==============================================================================================
     ************** Fields & View & Dependency Injection ****************
     *=============================================================================================*/
    @Inject
    lateinit var mailboxManager: MailboxManager

    /*==============================================================================================
     ************** Fragment Lifecycle ****************
     *=============================================================================================*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null arguments Bundle is replaced by an empty one, so each lookup below falls back to
        // its default.
        val arguments = arguments ?: Bundle()

        // Both a missing key and a stored value that is not a ChooseMailboxMode give
        // ForManagement.
        mode = if (arguments.containsKey(FRAGMENT_ARGUMENT_KEY_MODE)) {
            val serializable = arguments.getSerializable(FRAGMENT_ARGUMENT_KEY_MODE)
            if (serializable is ChooseMailboxMode) {
                serializable
            } else {
                ChooseMailboxMode.ForManagement
            }
        } else {
            ChooseMailboxMode.ForManagement
        }
        // Only management mode triggers a refresh when the fragment is created.
        if (ChooseMailboxMode.ForManagement == mode) {
            triggerRefresh()
        }

        // Only an ArrayList is accepted here, and any element that is not an Int is dropped, so a
        // bad value gives an empty filter instead of an error.
        val filteredOutMailboxIdList: List<Int> = if (arguments.containsKey(FRAGMENT_ARGUMENT_KEY__FILTER_OUT_ID_LIST)) {
            val serializable: Serializable? = arguments.getSerializable(FRAGMENT_ARGUMENT_KEY__FILTER_OUT_ID_LIST)
            if (serializable is ArrayList<*>) {
                serializable.filterIsInstance<Int>()
            } else {
                emptyList<Int>()
            }
        } else {
            emptyList<Int>()
        }

        // Each disabled ID is stored together with mailboxManager.getRealMailboxId of it, so
        // either form matches. For example, if 5 maps to 12 the set holds {5, 12}, and if 5 maps
        // to itself the set holds only {5}.
        val disabledMailboxIdSet = HashSet<Int>()
        if (arguments.containsKey(FRAGMENT_ARGUMENT_KEY__DISABLED_ID_LIST)) {
            val serializables: Serializable? = arguments.getSerializable(FRAGMENT_ARGUMENT_KEY__DISABLED_ID_LIST)
            if (serializables is ArrayList<*>) {
                val disabledIdList = serializables.filterIsInstance<Int>()
                for (mailboxId in disabledIdList) {
                    disabledMailboxIdSet.add(mailboxId)
                    disabledMailboxIdSet.add(mailboxManager.getRealMailboxId(mailboxId))
                }
            }
        }

        // Only newInstanceForChoosingParent stores this key, so every other mode gets 0.
        val selectedMailboxId = arguments.getInt(FRAGMENT_ARGUMENT_KEY__SELECTED_ID, 0)

        // Replaces the default options built at field initialisation with ones that carry the
        // parsed arguments.
        displayMailboxOptions = ChooseMailboxDisplayOptions(
            mode,
            filteredOutMailboxIdList,
            disabledMailboxIdSet,
            selectedMailboxId
        )

        // The adapter is built only while an activity is attached. Otherwise chooseMailboxAdapter
        // stays null, and so does the adapter property.
        val activity = activity
        if (activity != null) {
            chooseMailboxAdapter = ChooseMailboxAdapter(activity, mailboxManager, displayMailboxOptions)

        }
    }

    /*==============================================================================================
     ************** Super Methods Implemented in this class ****************
     *=============================================================================================*/
    override fun setupFragmentComponent() {
        userFragmentComponent.inject(this)
    }

    /**
     * Left empty, because this fragment reports a choice as soon as an item is clicked.
     */
    override fun onClickDone() {
    }

    /**
     * The getter builds a new listener object on every read.
     */
    override val adapterEventListener: ChooseMailboxAdapter.EventListener
        get() {
        return object : ChooseMailboxAdapter.EventListener {
            override fun onCreateClick(itemName: String) {
                super.onCreateClick(itemName)
            }

            override fun onItemClick(item: MailboxNode) {
                // The picking modes hand back the clicked mailbox and close. Management mode opens
                // the editor, and any other mode value does nothing.
                when (mode) {
                    ChooseMailboxMode.ForChoosingParent, ChooseMailboxMode.ForSearch,
                    ChooseMailboxMode.ForMove -> {
                        val entity = item.nodeInfo
                        // The posted callback runs on a later handler message, after dismiss()
                        // below has already been called. entity is captured first, so the lambda
                        // does not read item.
                        handler.post { notifyChooseMailbox(entity) }
                        dismiss()
                    }

                    ChooseMailboxMode.ForManagement -> {
                        onItemActionEditClick(item)
                    }

                    else -> {}
                }
            }

            private fun onItemActionEditClick(item: MailboxNode) {
                val entity = item.nodeInfo
                // The parent node's nodeInfo is cast to MailboxInfo. A parent whose info is of
                // another type throws ClassCastException.
                val parentInfo = item.getParentNode<TreeNode<*>>().nodeInfo as MailboxInfo
                onEditMailbox(parentInfo, entity)
            }

            /**
             * Deletes only the clicked mailbox, wrapped in a one-element ID list.
             */
            override fun onItemActionDeleteClick(item: MailboxNode) {
                val entity = item.nodeInfo
                onDeleteMailbox(entity)
            }
        }
    }

    /**
     * A refresh refetches the mailbox list and reports progress to the given handler.
     */
    override fun triggerRefresh(workStatusHandler: WorkStatusHandler<Unit>) {
        MailboxRequestHelper.requestToFetchMailbox(workStatusHandler)
    }

    /**
     * itemName is not used, because CreateMailboxFragment.newInstance() takes no arguments.
     */
    override fun onCreateItem(itemName: String) {
        val fragment = CreateMailboxFragment.newInstance()
        // Shown in childFragmentManager under a fixed tag, which is public so other code can look
        // it up.
        fragment.showWithCheck(childFragmentManager, FRAGMENT_TAG_FOR_CREATING_MAILBOX)
    }

    private fun onEditMailbox(parentMailboxInfo: MailboxInfo, mailboxInfo: MailboxInfo) {
        val fragment = CreateMailboxFragment.newInstanceForEditing(parentMailboxInfo, mailboxInfo)
        fragment.showWithCheck(childFragmentManager, FRAGMENT_TAG_FOR_EDITING_MAILBOX)
    }

    private fun onDeleteMailbox(mailboxInfo: MailboxInfo) {
        val mailboxIdList = listOf(mailboxInfo.id)

        // The waiting handler is built from the current activity, which can be null if the
        // fragment is detached.
        MailboxRequestHelper.requestToDeleteMailbox(mailboxIdList, WaitingRequestStatusHandler(activity))
    }

    private fun notifyChooseMailbox(mailboxInfo: MailboxInfo) {
        // If no callbacks are set, the choice is dropped.
        callbacks?.onChooseMailbox(mailboxInfo)
    }

    /**
     * Null until onCreate has built the adapter with an attached activity.
     */
    override val adapter: ChooseItemAdapter<MailboxNode>?
        get() {
        return chooseMailboxAdapter
    }

    override val observableOnItemChange: Observable<Boolean>
        get() {
        // The item-change stream comes directly from mailboxManager's mailbox-change observable.
        return mailboxManager.getObservableOnMailboxChange()
    }

    override val displayOptions: ChooseItemDisplayOptions
        get() {
        return displayMailboxOptions
    }

    override val callbackClass: Class<Callbacks>
        get() {
        return Callbacks::class.java
    }

    override val createItemIcon: Int
        get() {
        return R.drawable.tool_add_folder
    }

    override val createItemResId: Int
        get() {
        return R.string.create_mailbox
    }

    override val emptyIcon: Int
        get() {
        return R.drawable.img_empty_mailbox
    }

    override val noItemResId: Int
        get() {
        // When nothing is listed, the search no-result text is shown in every mode.
        return R.string.no_search_result
    }

    /*==============================================================================================
     ************** Inner Interface ****************
     *=============================================================================================*/
    interface Callbacks {
        /**
         * Receives the picked MailboxInfo in the ForChoosingParent, ForSearch and ForMove modes.
         */
        fun onChooseMailbox(mailboxInfo: MailboxInfo)
    }

    /*==============================================================================================
     ************** Inner Class or Object ****************
     *=============================================================================================*/
    private var chooseMailboxAdapter: ChooseMailboxAdapter? = null
    /**
     * These defaults apply until onCreate overwrites mode and displayMailboxOptions from the
     * arguments.
     */
    private var mode = ChooseMailboxMode.ForManagement
    private var displayMailboxOptions = ChooseMailboxDisplayOptions(mode)

    companion object {
        const val FRAGMENT_TAG_FOR_CREATING_MAILBOX: String = "create_mailbox"
        const val FRAGMENT_TAG_FOR_EDITING_MAILBOX: String = "edit_mailbox"
        private const val FRAGMENT_ARGUMENT_KEY_MODE = "mode"
        private const val FRAGMENT_ARGUMENT_KEY__DISABLED_ID_LIST = "disabled_id_list"
        private const val FRAGMENT_ARGUMENT_KEY__FILTER_OUT_ID_LIST = "filter_out_id_list"
        private const val FRAGMENT_ARGUMENT_KEY__SELECTED_ID = "selected_id"

        // Gives the same result as passing no arguments, since onCreate also falls back to
        // ForManagement.
        fun newInstanceForManagement(): ChooseMailboxFragment {
            val fragment = ChooseMailboxFragment()

            val argument = Bundle()
            argument.putSerializable(FRAGMENT_ARGUMENT_KEY_MODE, ChooseMailboxMode.ForManagement)
            fragment.arguments = argument

            return fragment
        }

        fun newInstanceForSearch(): ChooseMailboxFragment {
            val fragment = ChooseMailboxFragment()

            val argument = Bundle()
            argument.putSerializable(FRAGMENT_ARGUMENT_KEY_MODE, ChooseMailboxMode.ForSearch)
            fragment.arguments = argument

            return fragment
        }

        // The disabled list holds the mailbox being viewed plus the archive, drafts, schedule,
        // junk and trash IDs. The callbacks go into shortcutCallbacks rather than into the Bundle.
        fun newInstanceForMove(
            callbacks: Callbacks,
            currentViewingMailboxId: Int
        ): ChooseMailboxFragment {
            val fragment = ChooseMailboxFragment()

            // Built as an ArrayList because onCreate reads this key only as an ArrayList.
            val disabledMailboxIdArrayList: ArrayList<Int> = arrayListOf(
                currentViewingMailboxId,
                MailboxInfo.ARCHIVE_ID,
                MailboxInfo.DRAFTS_ID,
                MailboxInfo.SCHEDULE_ID,
                MailboxInfo.JUNK_ID,
                MailboxInfo.TRASH_ID
            )

            // SENT_ID is also disabled when the server does not support moving into it.
            if (!MailPlusServerInfoManager.isSupportMoveSent) {
                disabledMailboxIdArrayList.add(MailboxInfo.SENT_ID)
            }

            val argument = Bundle()
            argument.putSerializable(FRAGMENT_ARGUMENT_KEY_MODE, ChooseMailboxMode.ForMove)
            argument.putSerializable(
                FRAGMENT_ARGUMENT_KEY__DISABLED_ID_LIST,
                disabledMailboxIdArrayList
            )
            fragment.arguments = argument
            fragment.shortcutCallbacks = callbacks

            return fragment
        }

        // selectedId is stored with putInt, which onCreate reads with a default of 0.
        fun newInstanceForChoosingParent(
            selectedId: Int,
            filteredOutMailboxIdList: List<Int>
        ): ChooseMailboxFragment {
            val fragment = ChooseMailboxFragment()

            val argument = Bundle()
            argument.putSerializable(
                FRAGMENT_ARGUMENT_KEY_MODE,
                ChooseMailboxMode.ForChoosingParent
            )
            // Copied into an ArrayList because onCreate accepts only that type for this key; any
            // other List would be ignored.
            argument.putSerializable(
                FRAGMENT_ARGUMENT_KEY__FILTER_OUT_ID_LIST,
                ArrayList(filteredOutMailboxIdList)
            )
            argument.putInt(FRAGMENT_ARGUMENT_KEY__SELECTED_ID, selectedId)
            fragment.arguments = argument

            return fragment
        }
    }
}
