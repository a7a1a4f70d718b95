/*
 * Shows a dialog that lists schedule options from PickScheduleViewModel and sends item clicks,
 * date picks and the toolbar menu click to the view model as intents. While the view is at least
 * STARTED, two collectors run on the view model's UI state. One submits the option list to the
 * adapter. The other handles the first pending one-shot event and then reports it consumed. On a
 * valid save, the chosen time is converted to epoch seconds and passed to the parent fragment's
 * Callback if the parent implements it, and the dialog is dismissed. An invalid time shows an
 * alert instead.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.PickScheduleAdapter
import com.zalvono.dsmail.databinding.FragmentPickScheduleBinding
import com.zalvono.dsmail.ext.toCurrentEpochSecond
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.alert.PickDateTimeAlertHelper
import com.zalvono.dsmail.viewmodel.PickScheduleViewModel
import com.zalvono.dsmail.viewmodel.ScheduleUIIntent
import com.zalvono.dsmail.viewmodel.ScheduleUiEvent
import com.zalvono.dsmail.widget.recyclerview.DividerItemDecoration
import java.time.LocalDateTime
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class PickScheduleFragment : BaseDialogFragment() {

    companion object {
        fun newInstance() = PickScheduleFragment()
    }

    interface Callback {
        fun onScheduleSend(scheduleSecond: Int)
    }

    private var _viewBinding: FragmentPickScheduleBinding? = null
    /**
     * This throws IllegalStateException if read before onCreateView or after onDestroyView,
     * because the backing field is null then.
     */
    private val viewBinding: FragmentPickScheduleBinding get() = checkNotNull(_viewBinding)
    private val recyclerView: RecyclerView get() = viewBinding.recyclerView
    private val toolbar: Toolbar get() = viewBinding.toolbar

    private val viewModel: PickScheduleViewModel by viewModels()
    /**
     * The adapter is created with the fragment, before any view exists; the lambda only reads
     * viewModel when a click happens.
     */
    private val pickScheduleAdapter =
        PickScheduleAdapter { scheduleType -> viewModel.dispatch(ScheduleUIIntent.ItemClick(scheduleType)) }

    private var callback: Callback? = null // Set in onAttach when the parent fragment implements Callback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentPickScheduleBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection runs in the view lifecycle's scope, so it ends when the view is destroyed,
        // even if the fragment itself survives.
        collectUIState()
        setupRecyclerView()
        setupToolbar()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is Callback) {
            callback = parentFragment as Callback
        }
    }

    private fun collectUIState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below STARTED and restarted on
            // return, so they resume from the current state.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collector suspends indefinitely, so each gets its own child coroutine;
                // calling them one after another would never reach the second.
                listOf(
                    ::collectScheduleList,
                    ::collectUiStateEvents
                ).forEach { launch { it() } }
            }
        }
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = pickScheduleAdapter
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.context,
                LinearLayoutManager.VERTICAL
            )
        )
        recyclerView.itemAnimator = null
    }

    private fun setupToolbar() {
        toolbar.setNavigationOnClickListener {
            dismiss()
        }
        toolbar.inflateMenu(R.menu.schedule_send)
        toolbar.setOnMenuItemClickListener {
            viewModel.dispatch(ScheduleUIIntent.SaveClick)
            // Returning true marks the click as handled; every menu item dispatches SaveClick,
            // whichever one was tapped.
            true
        }
    }

    private suspend fun collectScheduleList() {
        // distinctUntilChanged skips emissions whose option list equals the previous one, so
        // unrelated state changes do not resubmit the list.
        viewModel.uiState
            .map { it.scheduleOptions }
            .distinctUntilChanged()
            .collect {
                pickScheduleAdapter.submitList(it)
            }
    }

    private suspend fun collectUiStateEvents() {
        viewModel.uiState
            .map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect { list ->
                list.firstOrNull()?.let {
                    consumeEvent(it)
                    // Only the head of the list is handled per emission; its id is passed back
                    // after handling so the view model can drop it.
                    viewModel.eventConsumed(it.id)
                }
            }
    }

    private fun consumeEvent(uiStateEvent: ScheduleUiEvent) {
        when (uiStateEvent) {
            is ScheduleUiEvent.ShowDateTimePicker -> {
                showDateTimePicker(uiStateEvent.localDateTime)
            }
            is ScheduleUiEvent.OnSaveWithValidTime -> {
                onScheduleSend(uiStateEvent.localDateTime)
            }
            ScheduleUiEvent.ShowInvalidTime -> {
                showInvalidTimeDialog()
            }
        }
    }

    private fun showDateTimePicker(localDateTime: LocalDateTime) {
        // If the fragment is detached, context is null and no picker is shown.
        val context = context ?: return
        PickDateTimeAlertHelper(context, childFragmentManager).showAlert(
            localDateTime
        ) {
            // The picked value goes back as an intent instead of being used here, so the view
            // model decides what happens next.
            viewModel.dispatch(ScheduleUIIntent.CustomDateSet(it))
        }
    }

    private fun onScheduleSend(localDateTime: LocalDateTime) {
        // The Long epoch value is narrowed to Int because Callback takes an Int.
        val scheduleTimeSecond = localDateTime.toCurrentEpochSecond().toInt()
        callback?.onScheduleSend(scheduleTimeSecond)
        dismiss()
    }

    private fun showInvalidTimeDialog() {
        AlertUtil.showAlert(activity, R.string.invalid_schedule_time)
    }

    override fun onDestroyView() {
        // The fragment can outlive its view, so the binding is cleared to release the view
        // hierarchy.
        _viewBinding = null
        super.onDestroyView()
    }
}
