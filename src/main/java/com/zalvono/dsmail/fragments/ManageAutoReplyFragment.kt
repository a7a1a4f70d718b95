/*
 * Shows an auto-reply settings dialog and keeps it in step with ManageAutoReplyViewModel in both
 * directions. Each user action (switch, begin/end rows, date taps, text edits, save, back, list
 * clicks) is sent to the view model as an AutoReplyUIIntent. A set of collectors maps slices of
 * viewModel.uiState onto the views, each skipping repeated values with distinctUntilChanged.
 * One-off requests such as dialogs, pickers and leaving the page arrive as AutoReplyUIStateEvent
 * entries; each one is handled and then acknowledged with eventConsumed. Listeners and the list
 * adapter are set up before the collectors start, and the text watchers are removed before the
 * binding is cleared.
 */
package com.zalvono.dsmail.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.CustomAutoReplyAdapter
import com.zalvono.dsmail.adapters.CustomAutoReplyAdapter.ClickType
import com.zalvono.dsmail.databinding.FragmentManageAutoReplyBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.setVisibleOrGoneWithFadeAnimation
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.ext.toDate
import com.zalvono.dsmail.ext.toLocalDate
import com.zalvono.dsmail.model.autoreply.CustomAutoReply
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.alert.AutoReplyAlertHelper
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.viewmodel.AutoReplyUIIntent
import com.zalvono.dsmail.viewmodel.AutoReplyUIStateEvent
import com.zalvono.dsmail.viewmodel.ManageAutoReplyViewModel
import com.zalvono.dsmail.widget.TouchInterceptConstraintLayout
import com.zalvono.sylib.widget.SyEditText
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The dialog is never closed directly by back or toolbar navigation; those only send
 * CheckBeforeLeave, and dismiss() runs only from an event or a dialog button handled in
 * consumeEvent or showRequestFailDialog.
 */
class ManageAutoReplyFragment : BaseDialogFragment() {

    private val viewModel: ManageAutoReplyViewModel by viewModels()

    private var _viewBinding: FragmentManageAutoReplyBinding? = null
    /**
     * checkNotNull throws IllegalStateException outside the window from onCreateView to
     * onDestroyView, so every view getter below must only be read while the view exists.
     */
    private val viewBinding: FragmentManageAutoReplyBinding
        get() = checkNotNull(_viewBinding)

    /**
     * Each of these getters reads through viewBinding on every access instead of caching a view,
     * so no stale view reference outlives onDestroyView.
     */
    private val toolbar: Toolbar
        get() = viewBinding.toolbar

    private val contentLayout: TouchInterceptConstraintLayout
        get() = viewBinding.contentLayout

    private val switchButton: SwitchCompat
        get() = viewBinding.switchButton

    private val additionalSettingLayout: ConstraintLayout
        get() = viewBinding.additionalSettingLayout

    private val beginCheckBox: CheckBox
        get() = viewBinding.beginCheckBox

    private val endCheckBox: CheckBox
        get() = viewBinding.endCheckBox

    private val beginDateText: TextView
        get() = viewBinding.beginDateText

    private val beginDateTitle: TextView
        get() = viewBinding.beginDateTitle

    private val endDateText: TextView
        get() = viewBinding.endDateText

    private val endDateTitle: TextView
        get() = viewBinding.endDateTitle

    private val beginTimeLayout: LinearLayout
        get() = viewBinding.beginTimeLayout

    private val endTimeLayout: LinearLayout
        get() = viewBinding.endTimeLayout

    private val timeSummaryText: TextView
        get() = viewBinding.timeSummaryText

    private val progressBar: ProgressBar
        get() = viewBinding.progressBar

    private val titleInput: SyEditText
        get() = viewBinding.titleInput

    private val messageInput: SyEditText
        get() = viewBinding.messageInput

    private val saveButton: TextView
        get() = viewBinding.saveButton

    private val customSourceList: RecyclerView
        get() = viewBinding.customSourceList

    private val addSourceButton: MaterialButton
        get() = viewBinding.addSourceButton

    /**
     * The watchers are stored only so that onDestroyView can detach the same instances that were
     * attached.
     */
    private var titleTextWatcher: TextWatcher? = null
    private var messageTextWatcher: TextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built in onCreateDialog, which is why it is
        // called here and not later.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment machinery adds the returned root itself.
        _viewBinding = FragmentManageAutoReplyBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupSwitchButton()
        setupBeginCheckBoxArea()
        setupEndCheckBoxArea()
        setupTitleChangeListener()
        setupMessageChangeListener()
        setupSaveButton()
        setupCustomSourceList()
        setupAddCustomButton()

        // Each entry is a reference to a suspend collector below; adding a new piece of UI state
        // means writing a collect function and listing it here.
        val collectUiStates = listOf<suspend () -> Unit>(
            ::collectIsAutoReplyEnabled,
            ::collectBeginTimeInfo,
            ::collectEndTimeInfo,
            ::collectTimeSummary,
            ::collectIsLoading,
            ::collectCustomAutoReplyList,
            ::collectSubject,
            ::collectMessage,
            ::collectSaveButtonState,
            ::collectUiStateEvents
        )
        viewLifecycleOwner.lifecycleScope.launch {
            // When the lifecycle falls below STARTED, every child collector is cancelled, and all
            // of them are launched again when it returns to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collector runs in its own coroutine while the fragment is started
                collectUiStates.forEach { collectUiState ->
                    launch { collectUiState() }
                }
            }
        }
    }

    private fun setupAddCustomButton() {
        addSourceButton.setOnClickListener { goToCustomReplyEditPage() }
    }

    private fun setupCustomSourceList() {
        // The adapter must exist before the collectors start, because collectCustomAutoReplyList
        // casts customSourceList.adapter to CustomAutoReplyAdapter.
        customSourceList.adapter = CustomAutoReplyAdapter { clickType ->
            when (clickType) {
                is ClickType.ShortClick -> {
                    goToCustomReplyEditPage(clickType.customAutoReply)
                }
                is ClickType.LongClick -> {
                    // A long click removes the entry by its sender string, but only after the user
                    // confirms in showDeleteConfirmDialog.
                    showDeleteConfirmDialog(clickType.customAutoReply.sender)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog is ComponentDialog) {
            // The callback is bound to this fragment's lifecycle and replaces the default back
            // behaviour, so the view model decides whether to leave or to ask first; if the dialog
            // is not a ComponentDialog, no callback is added.
            dialog.onBackPressedDispatcher.addCallback(this) {
                viewModel.dispatch(AutoReplyUIIntent.CheckBeforeLeave)
            }
        }
        return dialog
    }

    override fun onDestroyView() {
        // These run before _viewBinding is cleared because the remove functions read titleInput
        // and messageInput through viewBinding.
        removeTitleChangeListener()
        removeMessageChangeListener()
        _viewBinding = null
        super.onDestroyView()
    }

    private fun setupSaveButton() {
        saveButton.setOnClickListener {
            viewModel.dispatch(AutoReplyUIIntent.SaveAutoReply)
        }
    }

    private fun setupTitleChangeListener() {
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel.dispatch(AutoReplyUIIntent.OnSubjectChanged(s.toString()))
            }
        }
        titleInput.addTextChangedListener(textWatcher)
        titleTextWatcher = textWatcher
    }

    private fun setupMessageChangeListener() {
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel.dispatch(AutoReplyUIIntent.OnMessageChanged(s.toString()))
            }
        }
        messageInput.addTextChangedListener(textWatcher)
        messageTextWatcher = textWatcher
    }

    private fun setupBeginCheckBoxArea() {
        beginTimeLayout.setOnClickListener {
            viewModel.dispatch(AutoReplyUIIntent.ToggleCustomBeginTime)
        }
        beginDateText.setOnClickListener {
            viewModel.dispatch(AutoReplyUIIntent.OnBeginDateClicked)
        }
    }

    private fun setupEndCheckBoxArea() {
        endTimeLayout.setOnClickListener {
            viewModel.dispatch(AutoReplyUIIntent.ToggleCustomEndTime)
        }
        endDateText.setOnClickListener {
            viewModel.dispatch(AutoReplyUIIntent.OnEndDateClicked)
        }
    }

    private fun setupSwitchButton() {
        // CompoundButton also fires this listener when collectIsAutoReplyEnabled changes isChecked
        // in code, so a state update whose value differs from the switch is sent back as
        // EnableAutoReply with that same value.
        switchButton.setOnCheckedChangeListener { _, isChecked ->
            viewModel.dispatch(AutoReplyUIIntent.EnableAutoReply(isChecked))
        }
    }

    private fun setupToolbar() {
        toolbar.setNavigationOnClickListener {
            viewModel.dispatch(AutoReplyUIIntent.CheckBeforeLeave)
        }
    }

    internal suspend fun collectIsAutoReplyEnabled() {
        viewModel.uiState.map { it.autoReplyDisplay.replyEnable }.distinctUntilChanged()
            .collect { isAutoReplyEnabled ->
                switchButton.isChecked = isAutoReplyEnabled
                // The extra settings section is shown only while auto-reply is on.
                additionalSettingLayout.setVisibleOrGoneWithFadeAnimation(isAutoReplyEnabled)
            }
    }

    internal suspend fun collectBeginTimeInfo() {
        // The flag and the date are emitted as a pair, so a change in either refreshes the row;
        // when the flag is false the date is ignored and getBeginDateSummary falls back to the
        // "start when enabled" text.
        viewModel.uiState.map { it.autoReplyDisplay.isBeginChecked to it.autoReplyDisplay.beginDateTime }.distinctUntilChanged().collect { (hasBeginTime, localDatetime) ->
            beginCheckBox.isEnabled = hasBeginTime
            beginCheckBox.isChecked = hasBeginTime
            // Example: with the flag false, null is passed and the string resource is shown; with
            // the flag true, the stored date-time is reduced to a LocalDate and formatted.
            beginDateText.text = getBeginDateSummary(if (hasBeginTime) localDatetime.toLocalDate() else null)
            setDateTextColor(hasBeginTime, beginDateTitle, beginDateText)
        }
    }

    internal suspend fun collectEndTimeInfo() {
        viewModel.uiState.map { it.autoReplyDisplay.isEndChecked to it.autoReplyDisplay.endDateTime }.distinctUntilChanged().collect { (hasEndTime, localDatetime) ->
            endCheckBox.isEnabled = hasEndTime
            endCheckBox.isChecked = hasEndTime
            // Mirrors the begin row; a null date here shows the "no end date" text.
            endDateText.text = getEndDateSummary(if (hasEndTime) localDatetime.toLocalDate() else null)
            setDateTextColor(hasEndTime, endDateTitle, endDateText)
        }
    }

    internal suspend fun collectTimeSummary() {
        viewModel.uiState.map { it.autoReplyDisplay.timeSummary }.distinctUntilChanged().collect { timeSummary ->
            timeSummaryText.text = timeSummary
        }
    }

    internal suspend fun collectIsLoading() {
        viewModel.uiState.map { it.isLoading }.distinctUntilChanged().collect { isLoading ->
            progressBar.setVisibleOrGone(isLoading)
            // While loading, the content layout stops touches from reaching its children, so the
            // user cannot edit during a request.
            contentLayout.disableChildTouchEvent = isLoading
        }
    }

    internal suspend fun collectCustomAutoReplyList() {
        // The unchecked cast relies on setupCustomSourceList having installed a
        // CustomAutoReplyAdapter.
        viewModel.uiState.map { it.customAutoReplyList }.distinctUntilChanged().collect { list ->
            (customSourceList.adapter as CustomAutoReplyAdapter).submitList(list)
        }
    }

    internal suspend fun collectSubject() {
        viewModel.uiState.map { it.autoReplyDisplay.subject }.distinctUntilChanged().collect { subject ->
            if (titleInput.text?.toString() != subject) {
                titleInput.setText(subject)
            }
        }
    }

    internal suspend fun collectMessage() {
        viewModel.uiState.map { it.autoReplyDisplay.message }.distinctUntilChanged().collect { message ->
            if (messageInput.text?.toString() != message) {
                messageInput.setText(message)
            }
        }
    }

    internal suspend fun collectSaveButtonState() {
        // isLoading is paired in so the button is off during a save; for example (true, true)
        // disables it and only (true, false) enables it.
        viewModel.uiState.map { it.isSaveButtonEnabled to it.isLoading }.distinctUntilChanged().collect { (isEnabled, isSaving) ->
            saveButton.isEnabled = isEnabled && !isSaving
        }
    }

    internal suspend fun collectUiStateEvents() {
        // Only the head of the list is handled per emission, and an identical list is filtered
        // out, so any later event is reached only when a new emission changes the list.
        viewModel.uiState.map { it.uiStateEventList }.distinctUntilChanged().collect { events ->
            events.firstOrNull()?.let { event ->
                consumeEvent(event)
                // Acknowledgement follows handling, even when the handler returned early because
                // no context was available.
                viewModel.eventConsumed(event.id)
            }
        }
    }

    private fun consumeEvent(uiStateEvent: AutoReplyUIStateEvent) {
        // Event types not listed here are ignored but still acknowledged by collectUiStateEvents.
        when (uiStateEvent) {
            is AutoReplyUIStateEvent.LeaveAutoReplyPage -> {
                dismiss()
            }
            is AutoReplyUIStateEvent.ShowNoSubjectDialog -> {
                AutoReplyAlertHelper.showNoSubjectDialog(context)
            }
            is AutoReplyUIStateEvent.ShowNoMessageDialog -> {
                AutoReplyAlertHelper.showNoMessageDialog(context)
            }
            is AutoReplyUIStateEvent.ShowPickBeginDateDialog -> {
                // The picked date goes back to the view model as an intent instead of updating the
                // view here; the begin row then refreshes through collectBeginTimeInfo.
                showPickDateDialog(uiStateEvent.initialDate) { localDate ->
                    viewModel.dispatch(AutoReplyUIIntent.OnBeginDatePicked(localDate))
                }
            }
            is AutoReplyUIStateEvent.ShowPickEndDateDialog -> {
                showPickDateDialog(uiStateEvent.initialDate) { localDate ->
                    viewModel.dispatch(AutoReplyUIIntent.OnEndDatePicked(localDate))
                }
            }
            is AutoReplyUIStateEvent.ShowRequestFailDialog -> {
                showRequestFailDialog(uiStateEvent.errorMessage, uiStateEvent.needToLeavePage)
            }
            is AutoReplyUIStateEvent.ShowDiscardChangesDialog -> {
                // The dialog closes only if the user confirms discarding; otherwise it stays open
                // with the edits kept.
                AlertUtil.showDiscardChangeConfirm(activity) {
                    dismiss()
                }
            }
            else -> Unit
        }
    }

    private fun showPickDateDialog(initialLocalDate: LocalDate, onDateSelected: (LocalDate) -> Unit) {
        // The current date-time, converted to Date, is passed as the picker's maximum date
        // argument, and the event's initial date is passed as its default.
        val maxDate = LocalDateTime.now().toDate()
        val defaultDate = initialLocalDate.toDate()
        val datePickerFragment = DatePickerFragment.newInstance("", defaultDate, maxDate, null)
        datePickerFragment.setCallbacks { _, date ->
            onDateSelected(date.toLocalDate())
        }
        // The picker is shown through childFragmentManager, so it is owned by this dialog and not
        // by the hosting activity.
        datePickerFragment.showWithCheck(childFragmentManager, "")
    }

    private fun showRequestFailDialog(errorMessage: String, needToLeavePage: Boolean) {
        // If the fragment is detached, no dialog is shown and the error is dropped.
        val context = context ?: return
        // The alert cannot be cancelled, so the user must press OK; only when needToLeavePage is
        // true does OK also close this page.
        AlertUtil.provideBuilder(context)
            .setMessage(errorMessage)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                if (needToLeavePage) {
                    dismiss()
                }
            }
            .setCancelable(false)
            .show()
    }

    private fun showDeleteConfirmDialog(sender: String) {
        // requireContext throws if the fragment is detached; this is reached only from a list long
        // click while the view is shown.
        AlertUtil.provideBuilder(requireContext())
            .setMessage(R.string.confirm_delete_this)
            .setPositiveButton(R.string.action_delete) { _, _ ->
                viewModel.dispatch(AutoReplyUIIntent.DeleteCustomReply(sender))
            }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }

    private fun goToCustomReplyEditPage(customAutoReply: CustomAutoReply? = null) {
        // A null argument opens the editor for a new entry, and a non-null one opens it for that
        // existing entry.
        CustomReplyEditFragment.newInstance(customAutoReply).showWithCheck(
            childFragmentManager, ""
        )
    }

    /**
     * Returns an empty string when the fragment has no context; otherwise it picks the fallback
     * text for null or formats the date through DateTimeUtilities.
     */
    private fun getBeginDateSummary(localDate: LocalDate?): String = context?.let {
        if (localDate == null) {
            it.getString(R.string.auto_reply_start_when_enabled)
        } else {
            DateTimeUtilities.getDateString(localDate, true)
        }
    }.orEmpty()

    private fun getEndDateSummary(localDate: LocalDate?): String = context?.let {
        if (localDate == null) {
            it.getString(R.string.auto_reply_no_end_date)
        } else {
            DateTimeUtilities.getDateString(localDate, true)
        }
    }.orEmpty()

    /**
     * Both the title and the date text of a row get LC1 when its flag is set and LC3 when it is
     * not.
     */
    private fun setDateTextColor(isSelected: Boolean, vararg textArray: TextView) {
        val context = context ?: return
        val colorId = if (isSelected) R.color.LC1 else R.color.LC3
        textArray.forEach { textView ->
            textView.setTextColor(context.getColor(colorId))
        }
    }

    private fun removeTitleChangeListener() {
        // The field is cleared after removal so a later call does not hold on to a detached
        // watcher.
        titleInput.removeTextChangedListener(titleTextWatcher)
        titleTextWatcher = null
    }

    private fun removeMessageChangeListener() {
        messageInput.removeTextChangedListener(messageTextWatcher)
        messageTextWatcher = null
    }
}
