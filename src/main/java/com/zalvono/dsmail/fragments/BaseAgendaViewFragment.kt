/*
 * Shows calendar events as a vertical agenda list and wires that list to two view models. The
 * shared events view model holds the current date, the busy and loading flags and a queue of
 * one-shot UI events. The agenda view model holds the list rows. Once the view exists, six
 * collectors watch both states in parallel while the view is at least STARTED. Row taps, swipes
 * and scrolling become intents sent to the events view model, and the UI events those intents
 * produce come back through collectUiStateEvents. Subclasses supply the view models and adapter,
 * and decide how agenda row changes are shown.
 */
package com.zalvono.dsmail.fragments

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.CalendarAgendaViewAdapter
import com.zalvono.dsmail.databinding.FragmentCalendarAgendaViewBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.calendar.CalendarEventUiUtil
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.util.SnappingLinearLayoutManager
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.viewmodel.AgendaCalendarEventViewState
import com.zalvono.dsmail.viewmodel.BaseEventsViewModel
import com.zalvono.dsmail.viewmodel.CalendarAgendaViewViewModel
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode
import com.zalvono.dsmail.viewmodel.CalendarEventsIntent
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent
import com.zalvono.dsmail.widget.calendar.AbstractScrollListener
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.time.LocalDate
import java.time.LocalDateTime

abstract class BaseAgendaViewFragment : BaseCalendarFragment(),
    CalendarAgendaViewAdapter.EventListener {

    /**
     * Holds a value only between onCreateView and onDestroyView, so code that may run later reads
     * this field with ?. instead of using viewBinding.
     */
    private var _viewBinding: FragmentCalendarAgendaViewBinding? = null
    /**
     * Throws IllegalStateException when the view does not exist, so only code that runs while the
     * view is alive should use it.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)

    internal abstract val viewModel: BaseEventsViewModel
    protected abstract val agendaViewModel: CalendarAgendaViewViewModel
    internal abstract val agendaViewAdapter: CalendarAgendaViewAdapter

    /**
     * Created in onViewCreated and detached again in onDestroyView.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _viewBinding = FragmentCalendarAgendaViewBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Gives the agenda view model the date the events view model already holds, before any
        // collector starts, so both start from the same date.
        val currentDate = viewModel.uiState.value.currentDate
        agendaViewModel.updateDummyEventDateAndViewStates(currentDate)

        // Set up adapter
        agendaViewAdapter.setEventListener(this)

        // When the fragment has no context, this returns before the RecyclerView is wired and
        // before any collector starts, but the adapter listener above is already set.
        val context = context ?: return

        // Swipe gestures on rows go to AgendaSwipeDeleteCallback, which gets this fragment as its
        // listener.
        itemTouchHelper = ItemTouchHelper(AgendaSwipeDeleteCallback(context, this))

        // Set up RecyclerView
        viewBinding.eventList.adapter = agendaViewAdapter
        // The same layout manager instance goes to the scroll listener, which needs it to map the
        // scroll offset to item positions.
        val layoutManager = SnappingLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        viewBinding.eventList.layoutManager = layoutManager
        viewBinding.eventList.addOnScrollListener(AgendaScrollListener(layoutManager))
        viewBinding.eventList.addItemDecoration(AgendaMarginItemDecoration())
        itemTouchHelper.attachToRecyclerView(viewBinding.eventList)

        // Run every state collector while the view lifecycle is active
        with(viewLifecycleOwner) {
            // Each entry is a suspend function that collects until it is cancelled, so each one
            // needs its own child coroutine. Run one after another, the first would block all the
            // others.
            val collectUiStates = listOf(
                ::collectIsProcessing,
                ::collectCurrentDate,
                ::collectCalendarViewStates,
                ::collectAgendaCalendarViewStates,
                ::collectUiStateEvents,
                ::collectLoadingPrevAndNext
            )
            lifecycleScope.launch {
                // Cancels every collector when the view falls below STARTED and starts them again
                // on return, so each one first handles the latest state again.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    collectUiStates.forEach { collector -> launch { collector() } }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Detaches the swipe helper from the list before the binding that owns the list is
        // released.
        itemTouchHelper.attachToRecyclerView(null)

        _viewBinding = null

        super.onDestroyView()
    }

    internal suspend fun collectIsProcessing() {
        // Because of distinctUntilChanged, the progress bar changes only when the flag flips, not
        // on every uiState emission.
        viewModel.uiState.map { it.isProcessing }
            .distinctUntilChanged()
            .collect { viewBinding.progressBar.setVisibleOrGone(it) }
    }

    internal suspend fun collectCurrentDate() {
        // Each new current date both asks for that date's events and scrolls the list to it. A
        // scroll that calls setDisplayDate therefore comes back here as a new date.
        viewModel.uiState.map { it.currentDate }
            .distinctUntilChanged()
            .collect { currentDate ->
                viewModel.dispatch(CalendarEventsIntent.GetEvents(currentDate))
                scrollToDate(currentDate)
            }
    }

    internal suspend fun collectCalendarViewStates() {
        // Passes the events view model's states to the agenda view model, which rebuilds its rows.
        // The rebuilt rows come back through collectAgendaCalendarViewStates.
        viewModel.uiState.map { it.calendarViewStates }
            .distinctUntilChanged()
            .collect { calendarViewStates ->
                agendaViewModel.updateEventViewStates(calendarViewStates)
            }
    }

    internal suspend fun collectAgendaCalendarViewStates() {
        agendaViewModel.uiState.map { it.agendaCalendarViewStates }
            .distinctUntilChanged()
            .collect { agendaCalendarViewStates ->
                onAgendaCalendarViewStatesChanged(agendaCalendarViewStates)
            }
    }

    /**
     * Called with each distinct list of agenda rows. The subclass decides how to hand it to the
     * adapter.
     */
    protected abstract fun onAgendaCalendarViewStatesChanged(agendaCalendarViewStates: List<AgendaCalendarEventViewState>)

    protected fun scrollToDate(currentDate: LocalDate, doForce: Boolean = false, findLastMatch: Boolean = false) {
        // Does nothing once the view is gone, because collectors and UI events can call this after
        // onDestroyView.
        _viewBinding?.eventList?.let { recyclerView ->
            agendaViewAdapter.scrollToDate(recyclerView, currentDate, doForce, findLastMatch)
        }
    }

    // 提供統一的 Snackbar 顯示方法
    private fun showEventVisibilitySnackBar(calendarEvent: CalendarEvent, resIdDesc: Int) {
        // The undo action sends ToggleEventVisibility again for the same event with the UNDO
        // entry, which flips its visibility back. resIdDesc is the message shown.
        AppStateManager.getInstance().setAsAction(R.string.action_undo, resIdDesc) {
            viewModel.dispatch(CalendarEventsIntent.ToggleEventVisibility(calendarEvent, FireBaseEvent.HideCalendarEventEntry.UNDO))
        }
    }

    internal suspend fun collectUiStateEvents() {
        // Handles only the first queued event on each emission, then reports its id. Later events
        // are reached only when a different list is emitted, and an empty list does nothing.
        viewModel.uiState.map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect { uiStateEvents ->
                uiStateEvents.firstOrNull()?.let { event ->
                    consumeEvent(event)
                    // Acknowledged only after consumeEvent returns, so an event whose handling
                    // throws is not reported as consumed.
                    viewModel.eventConsumed(event.id)
                }
            }
    }

    internal suspend fun collectLoadingPrevAndNext() {
        // Pairing the two flags means a change to either one triggers this. The rows are read once
        // through .value, so a change to the rows alone does not reach this collector.
        viewModel.uiState.map { it.isLoadingPrev to it.isLoadingNext }
            .distinctUntilChanged()
            .collect { (isLoadingPrev, isLoadingNext) ->
                val agendaStates = agendaViewModel.uiState.value.agendaCalendarViewStates
                // Row count taken before submitting. For example, with 20 rows and isLoadingNext
                // set, the list jumps to position 19 if the last visible position is at least 18.
                val currentListSize = agendaStates.size

                // The trailing lambda is handed to the adapter's submitList, and it adjusts the
                // scroll position from there.
                agendaViewAdapter.submitList(agendaStates, isLoadingPrev, isLoadingNext) {
                    adjustScrollForLoading(isLoadingPrev, isLoadingNext, currentListSize)
                }
            }
    }

    private fun adjustScrollForLoading(isLoadingPrev: Boolean, isLoadingNext: Boolean, currentListSize: Int) {
        val recyclerView = _viewBinding?.eventList ?: return
        // Posting moves the check to a later main-thread message, after the current update work,
        // so the visible positions are read from the updated layout.
        recyclerView.post {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return@post
            when {
                // 向前載入環境，且幾乎滑到頂部
                isLoadingPrev && layoutManager.findFirstVisibleItemPosition() <= 1 -> {
                    recyclerView.scrollToPosition(0)
                }
                // 向後載入環境，且幾乎滑到底部
                isLoadingNext && layoutManager.findLastVisibleItemPosition() >= currentListSize - 2 -> {
                    recyclerView.scrollToPosition(currentListSize - 1)
                }
            }
        }
    }

    /**
     * One branch per event type. Types not listed are ignored, but they are still acknowledged by
     * collectUiStateEvents.
     */
    private fun consumeEvent(uiStateEvent: CalendarEventsUiStateEvent) {
        when (uiStateEvent) {
            is CalendarEventsUiStateEvent.EventDetailFragmentNavigation -> calendarNavigation?.showEventDetailFragment(uiStateEvent.argument)
            is CalendarEventsUiStateEvent.EventEditFragmentNavigation -> calendarNavigation?.showEventEditFragment(uiStateEvent.argument)
            is CalendarEventsUiStateEvent.DayViewFragmentNavigation -> {
                // Switches to day view first, then sets the date that view should show.
                calendarNavigation?.setDisplayMode(CalendarDisplayMode.DAY_VIEW)
                viewModel.setDisplayDate(uiStateEvent.localDate)
            }
            is CalendarEventsUiStateEvent.FocusDate -> {
                // Updates the selected date, gives the agenda view model the new date and scrolls
                // with doForce set, unlike the plain scroll in collectCurrentDate.
                agendaViewAdapter.updateSelectedDate(uiStateEvent.localDate)
                agendaViewModel.updateDummyEventDateAndViewStates(uiStateEvent.localDate)
                scrollToDate(uiStateEvent.localDate, doForce = true)
            }
            is CalendarEventsUiStateEvent.OnEventChanged -> hostCalendarCallback?.onEventChanged(uiStateEvent.calendarEvent, uiStateEvent.isDbUpdated)
            is CalendarEventsUiStateEvent.OnEventRemoved -> hostCalendarCallback?.onEventRemoved(uiStateEvent.calendarEvent, uiStateEvent.isDbUpdated)
            is CalendarEventsUiStateEvent.ShowDeleteConfirm -> {
                // Confirming sends DeleteEventWithPolicy with a null policy. Cancelling sends
                // nothing.
                CalendarEventUiUtil.showDeleteConfirmDialog(activity) { viewModel.dispatch(CalendarEventsIntent.DeleteEventWithPolicy(uiStateEvent.calendarEvent, null)) }
            }
            is CalendarEventsUiStateEvent.ShowDeleteApplyPolicy -> {
                // Without a context this returns from consumeEvent without a dialog, and the event
                // is still acknowledged afterwards.
                val context = context ?: return
                val applyPolicyList = uiStateEvent.applyPolicyList
                val calendarEvent = uiStateEvent.calendarEvent
                // The policy the user picks arrives as it and goes into DeleteEventWithPolicy.
                CalendarEventUiUtil.showApplyPolicyDialog(context, applyPolicyList, true) {
                    viewModel.dispatch(CalendarEventsIntent.DeleteEventWithPolicy(calendarEvent, it))
                }
            }
            is CalendarEventsUiStateEvent.ShowErrorMessage -> AlertUtil.showAlert(activity, uiStateEvent.title ?: R.string.error, uiStateEvent.message)
            is CalendarEventsUiStateEvent.ShowEventHiddenSnackBar -> {
                // Repeating events get their own message text, and the same choice is made for
                // unhiding below.
                val resIdDesc = if (uiStateEvent.calendarEvent.isRepeatEvent) R.string.calendar_repeat_events_is_hide else R.string.calendar_event_is_hidden
                showEventVisibilitySnackBar(uiStateEvent.calendarEvent, resIdDesc)
            }
            is CalendarEventsUiStateEvent.ShowEventUnhiddenSnackBar -> {
                val resIdDesc = if (uiStateEvent.calendarEvent.isRepeatEvent) R.string.calendar_repeat_events_is_unhide else R.string.calendar_event_is_unhide
                showEventVisibilitySnackBar(uiStateEvent.calendarEvent, resIdDesc)
            }
            is CalendarEventsUiStateEvent.ConfirmSendInviteMail -> hostCalendarCallback?.confirmSendInviteMail(uiStateEvent.inviteMailInfo, uiStateEvent.participantMailMap)
            is CalendarEventsUiStateEvent.ConfirmServerSendMailOnDelete -> confirmSendMailOnSync(uiStateEvent.calendarSync)
            // Matched by equality rather than is, since this event carries no data.
            CalendarEventsUiStateEvent.ShowNoInviteMailSenderError -> CalendarInviteMailUtil.showNoInviteMailSenderError(WeakReference(activity))
            else -> {}
        }
    }

    private fun confirmSendMailOnSync(sync: ImmediateCalendarSync) {
        // No recipient list is passed. Confirming runs ConfirmSendMailAction with the sync and
        // this fragment.
        CalendarInviteMailUtil.showSendMailConfirmDialog(
            WeakReference(activity),
            sync.action,
            sync.applyPolicy,
            recipients = null,
            ConfirmSendMailAction(sync, this)
        )
    }

    /**
     * Detail and edit requests send only the identifier. Delete and visibility requests below look
     * up the full event first.
     */
    override fun onViewEventDetail(dateTimeIdentify: IfCalendarDateTimeIdentify) {
        viewModel.dispatch(CalendarEventsIntent.ViewEventDetail(dateTimeIdentify))
    }

    override fun onEditEvent(dateTimeIdentify: IfCalendarDateTimeIdentify) {
        viewModel.dispatch(CalendarEventsIntent.EditEvent(dateTimeIdentify))
    }

    override fun onDeleteEvent(dateTimeIdentify: IfCalendarDateTimeIdentify) {
        val context = context ?: return
        // Looks up the event with the exact time from the calendar provider. If the fragment is
        // detached or no event matches, the request is dropped without any message.
        val event = CalendarEventUtils.queryEventWithExactTime(context, dateTimeIdentify) ?: return
        viewModel.dispatch(CalendarEventsIntent.DeleteEvent(event))
    }

    override fun onToggleEventVisibility(dateTimeIdentify: IfCalendarDateTimeIdentify, entry: FireBaseEvent.HideCalendarEventEntry) {
        val context = context ?: return
        // Uses the same lookup as delete, then passes the event with the entry the adapter
        // reported.
        val event = CalendarEventUtils.queryEventWithExactTime(context, dateTimeIdentify) ?: return
        viewModel.dispatch(CalendarEventsIntent.ToggleEventVisibility(event, entry))
    }

    override fun onCreateEvent(localDateTime: LocalDateTime) {
        // Sends the tapped date and time on as a request to create an event.
        viewModel.dispatch(CalendarEventsIntent.CreateEvent(localDateTime))
    }

    /**
     * Requests earlier or later events through onPrev and onNext, and keeps the display date in
     * step with the row that onScrollToPosition reports.
     */
    private inner class AgendaScrollListener(layoutManager: LinearLayoutManager) : AbstractScrollListener(layoutManager) {
        override fun onPrev() = viewModel.dispatch(CalendarEventsIntent.LoadPrevEvents)

        override fun onNext() = viewModel.dispatch(CalendarEventsIntent.LoadNextEvents)

        override fun onScrollToPosition(position: Int) {
            // Positions that have no row return without any change.
            val agendaCalendarEventViewState = agendaViewAdapter.getItemSafely(position) ?: return
            val localDateTime = agendaCalendarEventViewState.startLocalDateTime
            // Rows that start at LocalDateTime.MIN or MAX are skipped and never change the display
            // date.
            if (localDateTime == LocalDateTime.MIN || localDateTime == LocalDateTime.MAX) {
                return
            }
            val localDate = localDateTime.toLocalDate()
            // Without this check, each scroll step would set the same date again, which would only
            // repeat the date that is already current.
            if (localDate == viewModel.uiState.value.currentDate) {
                return
            }
            // Setting a new date reaches collectCurrentDate, which loads events for that date and
            // scrolls to it.
            viewModel.setDisplayDate(localDate)
        }

    }

    private inner class AgendaMarginItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
            // The adapter sets the bottom margin from the row's adapter position. That position
            // can be RecyclerView.NO_POSITION while a view is being removed, and it is passed on
            // unchanged.
            outRect.bottom = agendaViewAdapter.getBottomMargin(view.context, recyclerView.getChildAdapterPosition(view))
        }
    }

}
