/*
 * Shows a full-screen dialog for creating or editing one custom auto-reply, made of a sender, a
 * subject and a message, with its state kept in CustomReplyEditViewModel. Field edits go from
 * TextWatchers to the view model as intents. The view model's uiState comes back through separate
 * collectors that write field text, the Done button state, the loading overlay and one-shot events
 * into the views. The parent fragment's ManageAutoReplyViewModel supplies the existing senders for
 * duplicate checks and is asked to refresh its list on LeaveAndRefreshCustomReplyList. The back
 * key, toolbar navigation and Cancel all dispatch CheckBeforeLeave instead of dismissing directly.
 */
package com.zalvono.dsmail.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zalvono.dsmail.R
import com.zalvono.dsmail.activities.BaseActivity
import com.zalvono.dsmail.adapters.CandidateAdapter
import com.zalvono.dsmail.databinding.FragmentCustomReplyEditBinding
import com.zalvono.dsmail.ext.setVisibleOrInvisible
import com.zalvono.dsmail.model.autoreply.CustomAutoReply
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.alert.AutoReplyAlertHelper
import com.zalvono.dsmail.viewmodel.AutoReplyUIIntent
import com.zalvono.dsmail.viewmodel.CustomReplyEditUIIntent
import com.zalvono.dsmail.viewmodel.CustomReplyEditUIStateEvent
import com.zalvono.dsmail.viewmodel.CustomReplyEditViewModel
import com.zalvono.dsmail.viewmodel.ManageAutoReplyViewModel
import com.zalvono.dsmail.widget.TouchInterceptConstraintLayout
import com.zalvono.sylib.widget.SyAutoCompleteTextView
import com.zalvono.sylib.widget.SyEditText
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class CustomReplyEditFragment : BaseDialogFragment() {

    private var _viewBinding: FragmentCustomReplyEditBinding? = null
    /**
     * Throws IllegalStateException outside the span from onCreateView to onDestroyView, and every
     * view getter below goes through it, so views may only be touched while the view exists.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)
    private val rootLayout: TouchInterceptConstraintLayout get() = viewBinding.root
    private val toolbar: Toolbar get() = viewBinding.toolbar
    private val deleteButton: AppCompatImageView get() = viewBinding.deleteButton
    private val mailInput: SyAutoCompleteTextView get() = viewBinding.mailInput
    private val titleInput: SyEditText get() = viewBinding.titleInput
    private val messageInput: SyEditText get() = viewBinding.messageInput

    private val doneButton: Button get() = viewBinding.bottomButtonLayout.btnDone
    private val cancelButton: Button get() = viewBinding.bottomButtonLayout.btnCancel

    private val progressBar: ProgressBar get() = viewBinding.progressBar

    private val viewModel by viewModels<CustomReplyEditViewModel>()
    /**
     * Scoped to requireParentFragment(), so this dialog must be added as a child of a fragment.
     * The lazy lookup throws on first access when there is no parent.
     */
    private val manageAutoReplyViewModel by viewModels<ManageAutoReplyViewModel>({ requireParentFragment() })

    /**
     * The watchers are kept so that onDestroyView removes exactly the instances that were added.
     */
    private var mailTextWatcher: TextWatcher? = null
    private var titleTextWatcher: TextWatcher? = null
    private var messageTextWatcher: TextWatcher? = null

    /**
     * Read fresh from the parent's current state on every access, so a duplicate check uses the
     * list as it is at the moment Done is pressed.
     */
    private val existedSenderList: List<String> get() = manageAutoReplyViewModel.uiState.value.customAutoReplyList.map { it.sender }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gets null when the fragment has no arguments bundle, which is the case for newInstance()
        // called with no reply.
        viewModel.initUIState(getCustomAutoReplyFromBundle())
        // Runs in onCreate, which comes before onCreateDialog, so the style is in place when the
        // dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentCustomReplyEditBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupMailInput()
        setupTitleInput()
        setupMessageInput()

        setupCancelButton()
        setupDeleteButton()

        // Function references to the suspend collectors, so the block below can launch them all in
        // one pass.
        val uiStateCollectJobs = listOf(
            ::collectIsCreateMode,
            ::collectSender,
            ::collectSubject,
            ::collectMessage,
            ::collectDoneButtonEnabled,
            ::collectIsLoading,
            ::collectUiStateEvents
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors are cancelled when the view drops below STARTED and are launched
            // again when it returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collector never completes, so every one runs in its own coroutine.
                uiStateCollectJobs.forEach { job -> launch { job.invoke() } }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        if (dialog is ComponentDialog) {
            // Registered with this fragment as lifecycle owner, so the callback is removed with
            // it. While active, it stops back from dismissing the dialog and lets the view model
            // decide. A dialog that is not a ComponentDialog keeps its default back behaviour.
            dialog.onBackPressedDispatcher.addCallback(this) {
                viewModel.dispatch(CustomReplyEditUIIntent.CheckBeforeLeave)
            }
        }
        return dialog
    }

    override fun onDestroyView() {
        // The remove helpers reach the views through viewBinding, so they must run before the
        // binding is nulled.
        removeMailInputListener()
        removeTitleInputListener()
        removeMessageInputListener()
        _viewBinding = null
        super.onDestroyView()
    }

    private fun setupToolbar() {
        toolbar.setNavigationOnClickListener {
            viewModel.dispatch(CustomReplyEditUIIntent.CheckBeforeLeave)
        }
    }

    private fun setupMailInput() {
        // Returns before any watcher is added if there is no context, user component or contact
        // manager. In that case sender edits never reach the view model and mailTextWatcher stays
        // null.
        val mContext = context ?: return
        // The host activity must be a BaseActivity, otherwise this cast throws ClassCastException.
        val activity = activity as BaseActivity
        val candidateManager = activity.userComponent?.contactManager() ?: return

        mailInput.setAdapter(CandidateAdapter(mContext, candidateManager))

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing.
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing.
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.dispatch(CustomReplyEditUIIntent.OnSenderChanged(s.toString()))
            }
        }

        mailInput.addTextChangedListener(textWatcher)
        mailTextWatcher = textWatcher
    }

    private fun setupTitleInput() {
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing.
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing.
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.dispatch(CustomReplyEditUIIntent.OnSubjectChanged(s.toString()))
            }
        }

        titleInput.addTextChangedListener(textWatcher)
        titleTextWatcher = textWatcher
    }

    private fun setupMessageInput() {
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing.
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing.
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.dispatch(CustomReplyEditUIIntent.OnMessageChanged(s.toString()))
            }
        }

        messageInput.addTextChangedListener(textWatcher)
        messageTextWatcher = textWatcher
    }

    private fun setupCancelButton() {
        cancelButton.setOnClickListener {
            viewModel.dispatch(CustomReplyEditUIIntent.CheckBeforeLeave)
        }
    }

    private fun setupDeleteButton() {
        deleteButton.setOnClickListener {
            // Only the confirm callback dispatches the delete request. Closing the alert any other
            // way does nothing.
            AutoReplyAlertHelper.showDeleteConfirmDialog(context) { _, _ ->
                viewModel.dispatch(CustomReplyEditUIIntent.RequestItemDelete)
            }
        }
    }

    internal suspend fun collectIsCreateMode() {
        // The Done listener is replaced only when the mode actually changes. Each new listener
        // captures the mode value from that emission.
        viewModel.uiState.map { it.isCreateMode }.distinctUntilChanged().collect { isCreateMode ->
            doneButton.setOnClickListener {
                if (isCreateMode) {
                    requestToCreate()
                } else {
                    requestToUpdate()
                }
            }
            toolbar.setTitle(if (isCreateMode) R.string.auto_reply_add_source else R.string.auto_reply_edit_source)
            // Shown for edit mode only, since it is driven by the negation of isCreateMode.
            deleteButton.setVisibleOrInvisible(!isCreateMode)
        }
    }

    private fun requestToUpdate() {
        // Passes a snapshot of the existing senders. A duplicate comes back as a
        // ShowSenderDuplicatedDialog event, which consumeEvent handles.
        viewModel.dispatch(CustomReplyEditUIIntent.RequestItemUpdate(existedSenderList))
    }

    private fun requestToCreate() {
        viewModel.dispatch(CustomReplyEditUIIntent.RequestItemCreate(existedSenderList))
    }

    internal suspend fun collectSender() {
        viewModel.uiState.map { it.customAutoReply.sender }.distinctUntilChanged().collect {
            // Writing the text fires the watcher again. Example: typing "a" dispatches "a", the
            // state becomes "a", and this line sets "a" with the cursor kept. The watcher then
            // dispatches "a" once more, but the mapped value has not changed, so
            // distinctUntilChanged stops the loop.
            mailInput.setTextKeepState(it)
        }
    }

    internal suspend fun collectSubject() {
        viewModel.uiState.map { it.customAutoReply.subject }.distinctUntilChanged().collect {
            titleInput.setTextKeepState(it)
        }
    }

    internal suspend fun collectMessage() {
        viewModel.uiState.map { it.customAutoReply.message }.distinctUntilChanged().collect {
            messageInput.setTextKeepState(it)
        }
    }

    internal suspend fun collectDoneButtonEnabled() {
        viewModel.uiState.map { it.isDoneButtonEnabled }.distinctUntilChanged().collect {
            doneButton.isEnabled = it
        }
    }

    internal suspend fun collectIsLoading() {
        viewModel.uiState.map { it.isLoading }.distinctUntilChanged().collect {
            progressBar.setVisibleOrInvisible(it)
            // While loading, touches to the children are blocked, so fields and buttons can't be
            // used until isLoading turns false.
            rootLayout.disableChildTouchEvent = it
        }
    }

    private suspend fun collectUiStateEvents() {
        // Only the head of the list is handled per emission. Later events wait for a new emission
        // of the list that puts them first, which depends on eventConsumed changing the list.
        viewModel.uiState.map { it.uiStateEventList }.distinctUntilChanged().collect { list ->
            list.firstOrNull()?.let {
                consumeEvent(it)
                // Reported right after handling, so the view model can drop the event and it is
                // not handled again when collection restarts.
                viewModel.eventConsumed(it.id)
            }
        }
    }

    private fun consumeEvent(event: CustomReplyEditUIStateEvent) {
        when (event) {
            is CustomReplyEditUIStateEvent.ShowSenderDuplicatedDialogForUpdate -> {
                // Confirming the duplicate warning sends UpdateItem, which lets the update go
                // ahead with the duplicated sender.
                AutoReplyAlertHelper.showSenderDuplicatedDialog(context, event.duplicatedSender) { _, _ ->
                    viewModel.dispatch(CustomReplyEditUIIntent.UpdateItem)
                }
            }
            is CustomReplyEditUIStateEvent.ShowSenderDuplicatedDialogForCreate -> {
                AutoReplyAlertHelper.showSenderDuplicatedDialog(context, event.duplicatedSender) { _, _ ->
                    viewModel.dispatch(CustomReplyEditUIIntent.CreateItem)
                }
            }
            // Confirming discard dismisses directly, without another intent to the view model.
            CustomReplyEditUIStateEvent.ShowDiscardChangesDialog -> AlertUtil.showDiscardChangeConfirm(activity) { dismiss() }
            CustomReplyEditUIStateEvent.LeavePage -> dismiss()
            CustomReplyEditUIStateEvent.LeaveAndRefreshCustomReplyList -> {
                // The parent list is refreshed before the dialog closes, so the parent shows the
                // changed entries.
                manageAutoReplyViewModel.dispatch(AutoReplyUIIntent.RefreshCustomReplyList)
                dismiss()
            }
            is CustomReplyEditUIStateEvent.ShowRequestFailDialog -> {
                // Shown with a null title, using only the view model's error message.
                AlertUtil.showAlert(activity, null, event.errorMessage)
            }
            else -> Unit
        }
    }

    private fun getCustomAutoReplyFromBundle(): CustomAutoReply? {
        // No arguments gives null. A missing key gives an empty string for that field.
        return arguments?.let {
            CustomAutoReply(
                sender = it.getString(FRAGMENT_ARGUMENT_KEY_SENDER).orEmpty(),
                subject = it.getString(FRAGMENT_ARGUMENT_KEY_SUBJECT).orEmpty(),
                message = it.getString(FRAGMENT_ARGUMENT_KEY_MESSAGE).orEmpty()
            )
        }
    }

    private fun removeMailInputListener() {
        // Also clears the CandidateAdapter set in setupMailInput, so the dropped view no longer
        // holds it.
        mailInput.removeTextChangedListener(mailTextWatcher)
        mailInput.setAdapter(null)
        mailTextWatcher = null
    }

    private fun removeTitleInputListener() {
        titleInput.removeTextChangedListener(titleTextWatcher)
        titleTextWatcher = null
    }

    private fun removeMessageInputListener() {
        messageInput.removeTextChangedListener(messageTextWatcher)
        messageTextWatcher = null
    }

    companion object {
        private const val FRAGMENT_ARGUMENT_KEY_SENDER = "sender"
        private const val FRAGMENT_ARGUMENT_KEY_SUBJECT = "subject"
        private const val FRAGMENT_ARGUMENT_KEY_MESSAGE = "message"

        /**
         * With the default null reply, no arguments bundle is set, so getCustomAutoReplyFromBundle
         * later returns null.
         */
        fun newInstance(reply: CustomAutoReply? = null) = CustomReplyEditFragment().apply {
            arguments = reply?.let {
                bundleOf(
                    FRAGMENT_ARGUMENT_KEY_SENDER to it.sender,
                    FRAGMENT_ARGUMENT_KEY_SUBJECT to it.subject,
                    FRAGMENT_ARGUMENT_KEY_MESSAGE to it.message
                )
            }
        }
    }
}
