/*
 * Shows a dialog for choosing the time zone of the calendar event being edited. It seeds its own
 * view model from the parent fragment's edit state. Typed search text and row clicks go to that
 * view model as intents. While the view is started, three collectors render slices of its uiState:
 * the progress bar, the filtered list and one-shot events. A SaveCurrentZoneItem event sends the
 * chosen zone id back to the parent view model and closes the dialog.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentChooseCalendarTimezoneBinding
import com.zalvono.dsmail.databinding.ItemSelectableBinding
import com.zalvono.dsmail.ext.setLayoutSameAsParentIfLargeScreen
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.viewmodel.CalendarEventEditViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import com.zalvono.dsmail.viewmodel.ChooseCalendarTimeZoneIntent
import com.zalvono.dsmail.viewmodel.ChooseCalendarTimeZoneUiStateEvent
import com.zalvono.dsmail.viewmodel.ChooseCalendarTimeZoneViewModel
import com.zalvono.dsmail.viewmodel.TimeZoneItem
import com.zalvono.sylibx.switchaccount.core.ui.util.KeyboardUtil
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ChooseCalendarTimeZoneFragment : BaseDialogFragment() {

    private var _viewBinding: FragmentChooseCalendarTimezoneBinding? = null
    /**
     * Throws IllegalStateException if read before onCreateView assigns the binding.
     */
    private val viewBinding: FragmentChooseCalendarTimezoneBinding get() = _viewBinding ?: error("Required value was null.")

    /**
     * Scoped to the parent fragment, so it is the same instance the event edit screen uses.
     * requireParentFragment throws if this dialog is not shown as a child fragment.
     */
    private val parentViewModel: CalendarEventEditViewModel by viewModels({ requireParentFragment() })
    private val viewModel: ChooseCalendarTimeZoneViewModel by viewModels()

    /**
     * Created on first access in initView. The adapter keeps the view model so it can read the
     * current item when binding rows and dispatch row clicks.
     */
    private val adapter by lazy { Adapter(viewModel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_ToolbarNoElevation)
        val parentUiState = parentViewModel.uiState.value
        // The parent state is read only once here, so later changes in the parent do not reach
        // this dialog.
        viewModel.init(parentUiState.timeZoneId, parentUiState.startDateTime)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentChooseCalendarTimezoneBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLayoutSameAsParentIfLargeScreen()
        initView()
        with(viewLifecycleOwner) {
            // Each entry is a suspend function reference. Each gets its own child coroutine below,
            // because collect suspends while its flow is active. Run one after another, the later
            // collectors would never start.
            val collectUiStates = listOf<suspend () -> Unit>(
                ::collectIsProcessing,
                ::collectFilteredZoneItems,
                ::collectUiStateEvents,
            )
            lifecycleScope.launch {
                // Collectors are cancelled when the view drops below STARTED and relaunched on
                // return. Each relaunch first receives the latest state again.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    collectUiStates.forEach { collectUiState ->
                        launch { collectUiState() }
                    }
                }
            }
        }
    }

    private fun initView() {
        viewBinding.toolbar.setNavigationOnClickListener { dismiss() }
        viewBinding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Sends the whole current text on every change, not just the edited range.
                viewModel.dispatch(ChooseCalendarTimeZoneIntent.InputChanged(s.toString()))
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        viewBinding.timeZoneList.adapter = adapter
    }

    private suspend fun collectIsProcessing() {
        // distinctUntilChanged toggles the progress bar only when the flag actually flips.
        viewModel.uiState.map { it.isProcessing }
            .distinctUntilChanged()
            .collect { isProcessing ->
                viewBinding.progressBar.setVisibleOrGone(isProcessing)
            }
    }

    private suspend fun collectFilteredZoneItems() {
        viewModel.uiState.map { it.filteredZoneItems }
            .distinctUntilChanged()
            .collect { filteredZoneItems ->
                adapter.submitList(filteredZoneItems) { scrollToCurrentZoneItem() }
            }
    }

    private suspend fun collectUiStateEvents() {
        viewModel.uiState.map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect { uiStateEventList ->
                uiStateEventList.firstOrNull()?.let { uiStateEvent ->
                    consumeEvent(uiStateEvent)
                    viewModel.eventConsumed(uiStateEvent.id)
                }
            }
    }

    private fun consumeEvent(uiStateEvent: ChooseCalendarTimeZoneUiStateEvent) {
        when (uiStateEvent) {
            is ChooseCalendarTimeZoneUiStateEvent.FocusInput -> {
                viewBinding.input.apply {
                    requestFocus()
                    KeyboardUtil.showKeyboard(this)
                }
            }

            is ChooseCalendarTimeZoneUiStateEvent.SaveCurrentZoneItem -> {
                viewBinding.input.apply {
                    KeyboardUtil.hideKeyboard(this)
                    clearFocus()
                }
                // The keyboard is hidden before this check. With no current item, the input still
                // loses focus, but nothing is saved and the dialog stays open.
                val timeZoneId = viewModel.uiState.value.currentZoneItem?.id ?: return
                parentViewModel.dispatch(CalendarEventIntent.EditTimeZoneId(timeZoneId))
                dismiss()
            }
        }
    }

    private fun scrollToCurrentZoneItem() {
        val currentItem = viewModel.uiState.value.currentZoneItem ?: return
        // The position comes from an equality lookup in the list the adapter currently shows.
        viewBinding.timeZoneList.scrollToPosition(adapter.currentList.indexOf(currentItem))
    }

    private class Adapter(
        private val viewModel: ChooseCalendarTimeZoneViewModel,
    ) : ListAdapter<TimeZoneItem, Adapter.ViewHolder>(DIFF_CALLBACK) {
        companion object {
            private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TimeZoneItem>() {
                override fun areItemsTheSame(oldItem: TimeZoneItem, newItem: TimeZoneItem): Boolean {
                    // Rows are matched by zone id, so the same zone across lists counts as the
                    // same row.
                    return oldItem.id == newItem.id
                }

                // Always rebind so the check mark follows the current item.
                override fun areContentsTheSame(oldItem: TimeZoneItem, newItem: TimeZoneItem): Boolean {
                    return false
                }
            }
        }

        class ViewHolder(
            private val itemViewBinding: ItemSelectableBinding,
        ) : RecyclerView.ViewHolder(itemViewBinding.root) {
            fun bind(item: TimeZoneItem, showChecked: Boolean) {
                itemViewBinding.title.text = item.id
                itemViewBinding.subtitle.text = item.offsetDescription
                itemViewBinding.check.setVisibleOrGone(showChecked)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                itemViewBinding = ItemSelectableBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                ),
            ).apply {
                // The listener is set once per holder, so the position is read at click time; the
                // holder may since have been bound to a different item.
                itemView.setOnClickListener {
                    val position = absoluteAdapterPosition
                    // NO_POSITION happens while the holder is being removed or the adapter is
                    // pending an update, and such clicks are ignored.
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    val item = getItem(position)
                    viewModel.dispatch(ChooseCalendarTimeZoneIntent.ZoneItemClicked(item))
                }
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            // The check mark compares the row with the view model's current item at bind time.
            // Because areContentsTheSame always returns false, each submitted list rebinds every
            // matching row, so the check mark tracks a changed selection.
            holder.bind(item, viewModel.uiState.value.currentZoneItem == item)
        }
    }
}
