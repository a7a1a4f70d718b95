/*
 * Shows a dialog for choosing the notification settings of the calendar event being edited in the
 * parent fragment. It takes the current settings and the all-day flag once from the parent's view
 * model and uses them to seed its own view model. It renders that view model's display list in a
 * RecyclerView. Tapping a row sends a toggle intent, and Done writes the checked settings back to
 * the parent and closes. While the view is at least STARTED, two collectors run side by side: one
 * updates the list and its split line, the other handles one-shot UI events and acknowledges each.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentChooseCalendarNotifyBinding
import com.zalvono.dsmail.databinding.ItemChooseCalendarNotifyBinding
import com.zalvono.dsmail.ext.setLayoutSameAsParentIfLargeScreen
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.util.PermissionUtilities
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.viewmodel.CalendarEventEditViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import com.zalvono.dsmail.viewmodel.ChooseCalendarNotifyIntent
import com.zalvono.dsmail.viewmodel.ChooseCalendarNotifyUiStateEvent
import com.zalvono.dsmail.viewmodel.ChooseCalendarNotifyViewModel
import com.zalvono.dsmail.widget.recyclerview.DividerItemDecoration
import com.zalvono.dsmail.widget.recyclerview.SpecificIndexSplitDecoration
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.apache.commons.lang.builder.EqualsBuilder

class ChooseCalendarNotifyFragment : BaseDialogFragment() {

    /**
     * Scoped to the parent fragment, so this dialog must be shown as a child fragment;
     * requireParentFragment throws otherwise.
     */
    private val parentViewModel: CalendarEventEditViewModel by viewModels(
        ownerProducer = {
            requireParentFragment()
        }
    )

    private val viewModel: ChooseCalendarNotifyViewModel by viewModels()

    private var _viewBinding: FragmentChooseCalendarNotifyBinding? = null
    private val viewBinding get() = checkNotNull(_viewBinding)

    /**
     * Lazy, so it is a snapshot taken at first access in onCreate; later changes to the parent's
     * state are not picked up here.
     */
    private val notifySettings: List<CalendarNotifySetting> by lazy {
        parentViewModel.uiState.value.notifySettings
    }

    private val isAllDay: Boolean by lazy {
        parentViewModel.uiState.value.isAllDay
    }

    /**
     * Built on first use and keeps the isAllDay value captured at that moment, which every
     * ViewHolder then uses.
     */
    private val adapter: Adapter by lazy {
        Adapter(viewModel, isAllDay)
    }

    /**
     * Held only in memory, so a recreated fragment instance starts with false again.
     */
    private var permissionChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_ToolbarNoElevation)

        viewModel.init(notifySettings, isAllDay)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentChooseCalendarNotifyBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLayoutSameAsParentIfLargeScreen()
        initView()
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collector gets its own child coroutine so both run at once.
                // repeatOnLifecycle cancels them when the view drops below STARTED and relaunches
                // them when it returns.
                val list = listOf<suspend () -> Unit>(
                    ::collectDisplayList,
                    ::collectUiStateEvents
                )
                list.forEach {
                    launch {
                        it.invoke()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Prevents the prompts from reappearing on every resume, for example after returning from
        // a system permission screen.
        if (permissionChecked) {
            return
        }
        activity?.let { activity ->
            PermissionUtilities.requestNotificationPermission(
                activity,
                "MailPlusCalendarNotification"
            )
            if (CalendarAlarmHelper.needRequestExactAlarmOnSetNotify()) {
                PermissionUtilities.requestExactAlarmPermission(activity, true)
            }
        }
        permissionChecked = true
    }

    override fun onDestroyView() {
        // Cleared before super so that any later use of viewBinding fails in checkNotNull instead
        // of holding on to a destroyed view.
        _viewBinding = null
        super.onDestroyView()
    }

    private fun initView() {
        viewBinding.toolbar.setNavigationOnClickListener {
            // Closing goes through the view model, which answers with a NavigateBack or
            // ShowCloseConfirmDialog event; the confirm path below sends Close(false).
            viewModel.dispatch(ChooseCalendarNotifyIntent.Close(true))
        }

        viewBinding.toolbar.inflateMenu(R.menu.edit_general)
        viewBinding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_done -> {
                    // Done skips the event flow: it reads the checked settings straight from the
                    // view model, hands them to the parent, and dismisses at once.
                    val selectNotifySettings = viewModel.getCheckedSettings()
                    parentViewModel.dispatch(CalendarEventIntent.EditNotifySetting(selectNotifySettings))
                    dismiss()
                }
            }
            // Reports every menu click as handled, including ids other than action_done.
            true
        }

        viewBinding.notifySettingList.adapter = adapter
        viewBinding.notifySettingList.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
    }

    @Suppress("OPT_IN_USAGE")
    private suspend fun collectDisplayList() {
        viewModel.uiState.map { it.displayList }
            .distinctUntilChanged()
            .collect { list ->
                adapter.submitList(list)
                // The split goes right before the first extra item; -1 when there is none
                val splitIndex = list.indexOfFirst {
                    it.isExtra
                }.run {
                    // For example, if the first extra item sits at index 3, the split index is 2.
                    // If the first item is itself extra (index 0), this gives -1, so no split is
                    // drawn.
                    if (this != -1) this - 1 else -1
                }
                updateSplitDecoration(splitIndex)
            }
    }

    /**
     * Keeps at most one SpecificIndexSplitDecoration on the list. It adds one if none is there,
     * moves the existing one to the new index, or removes it when the index is -1.
     */
    private fun updateSplitDecoration(splitListIndex: Int) {
        viewBinding.notifySettingList.apply {
            if (splitListIndex > -1) {
                var decoration = tryToGetCurrentSplitDecoration(this)
                if (decoration == null) {
                    val color = context?.let {
                        ContextCompat.getColor(it, R.color.AC102)
                    } ?: return@apply
                    val dividerDecoration = SpecificIndexSplitDecoration(color, 6f, splitListIndex)
                    this.addItemDecoration(dividerDecoration)
                } else {
                    decoration.updateIndex(splitListIndex)
                }
            } else {
                val decoration = tryToGetCurrentSplitDecoration(this)
                if (decoration != null) {
                    this.removeItemDecoration(decoration)
                }
            }
            // Forces the decorations to be redrawn so that a moved or removed split shows without
            // waiting for the next layout change.
            invalidateItemDecorations()
        }
    }

    /**
     * Returns the first split decoration found in attachment order, or null. The parameter is the
     * RecyclerView itself, not a binding.
     */
    private fun tryToGetCurrentSplitDecoration(viewBinding: RecyclerView): SpecificIndexSplitDecoration? {
        for (i in 0 until viewBinding.itemDecorationCount) {
            val decoration = viewBinding.getItemDecorationAt(i)
            if (decoration is SpecificIndexSplitDecoration) {
                return decoration
            }
        }
        return null
    }

    private suspend fun collectUiStateEvents() {
        viewModel.uiState.map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect {
                // Handles only the head of the event list on each emission. Any later events are
                // reached only when the list changes, because distinctUntilChanged drops emissions
                // equal to the previous one.
                it.firstOrNull()?.let {
                    consumeEvent(it)
                    viewModel.eventConsumed(it.id)
                }
            }
    }

    private fun consumeEvent(uiStateEvent: ChooseCalendarNotifyUiStateEvent) {
        when (uiStateEvent) {
            is ChooseCalendarNotifyUiStateEvent.NavigateBack -> {
                dismiss()
            }
            is ChooseCalendarNotifyUiStateEvent.CountLimitExceed -> {
                AlertUtil.showAlert(activity, R.string.alarm_exceed_limit_warning)
            }
            is ChooseCalendarNotifyUiStateEvent.ShowCloseConfirmDialog -> {
                AlertUtil.showDiscardChangeConfirm(activity) {
                    // Runs only when the user confirms discarding; sends Close with false after
                    // the confirmation.
                    viewModel.dispatch(ChooseCalendarNotifyIntent.Close(false))
                }
            }
        }
    }

    class Adapter(
        private val viewModel: ChooseCalendarNotifyViewModel,
        private val isAllDay: Boolean
    ) : ListAdapter<DisplayData, Adapter.ViewHolder>(DIFF_CALLBACK) {

        companion object {
            private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<DisplayData>() {
                override fun areItemsTheSame(oldItem: DisplayData, newItem: DisplayData): Boolean {
                    // Rows are identified by their setting alone, so two rows holding equal
                    // settings would look like the same item to DiffUtil.
                    return oldItem.calendarNotifySetting == newItem.calendarNotifySetting
                }

                override fun areContentsTheSame(oldItem: DisplayData, newItem: DisplayData): Boolean {
                    // isExtra is left out, so a change only in isExtra does not cause a row to be
                    // rebound.
                    return EqualsBuilder().append(oldItem.calendarNotifySetting, newItem.calendarNotifySetting)
                        .append(oldItem.isChecked, newItem.isChecked)
                        .isEquals
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val viewBinding = ItemChooseCalendarNotifyBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )

            val viewHolder = ViewHolder(viewBinding, isAllDay)

            viewBinding.root.setOnClickListener {
                // Looks up the item at click time, so the single listener set per holder stays
                // correct after the holder is rebound to another row.
                val oldItem = getItem(viewHolder.absoluteAdapterPosition)
                val calendarNotifySetting = oldItem.calendarNotifySetting
                val isChecked = oldItem.isChecked
                // Sends the opposite of the shown state; the checkbox changes only when the view
                // model emits a new display list.
                viewModel.dispatch(ChooseCalendarNotifyIntent.SetNotifySetting(calendarNotifySetting, !isChecked))
            }

            return viewHolder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = getItem(position)
            holder.bind(data)
        }

        data class ViewHolder(
            val viewBinding: ItemChooseCalendarNotifyBinding,
            val isAllDay: Boolean
        ) : RecyclerView.ViewHolder(viewBinding.root) {
            fun bind(data: DisplayData) {
                val context = viewBinding.root.context
                val (calendarNotifySetting, isChecked) = data
                // The same setting can read differently depending on isAllDay.
                viewBinding.notifyTitle.text = CalendarNotifySetting.toDescription(calendarNotifySetting, context, isAllDay)
                // The check mark is shown through the activated state, not through checked.
                viewBinding.checkbox.isActivated = isChecked
            }
        }
    }

    /**
     * isExtra marks the rows that follow the split line drawn in collectDisplayList. It defaults
     * to false.
     */
    data class DisplayData(val calendarNotifySetting: CalendarNotifySetting, val isChecked: Boolean, val isExtra: Boolean = false)
}
