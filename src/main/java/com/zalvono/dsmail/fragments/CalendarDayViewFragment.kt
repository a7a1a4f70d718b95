/*
 * Renders a single-day calendar timeline in a WeekView, driven by a CalendarEventsViewModel that
 * is shared with the parent fragment. onViewCreated sets up the view, then starts five collectors
 * that run while the view lifecycle is at least STARTED. Each collector maps one slice of uiState
 * and drops repeated values, then updates the day view, weekday banner or progress bar, or handles
 * one-shot UI events. Scrolls, taps, long presses and action-sheet buttons from the inner adapter
 * go back to the view model as dispatched intents, and the state they change comes back in through
 * the collectors. The view binding exists only between onCreateView and onDestroyView.
 */
package com.zalvono.dsmail.fragments

import android.app.Activity
import androidx.activity.ComponentActivity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.alamkanak.weekview.WeekView
import com.alamkanak.weekview.WeekViewEntity
import com.alamkanak.weekview.jsr310.WeekViewSimpleAdapterJsr310
import com.alamkanak.weekview.jsr310.scrollToDate
import com.alamkanak.weekview.jsr310.scrollToTime
import com.alamkanak.weekview.jsr310.setEndTime
import com.alamkanak.weekview.jsr310.setMinDateAsLocalDate
import com.alamkanak.weekview.jsr310.setStartTime
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentCalendarDayViewBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.toEndOfDate
import com.zalvono.dsmail.ext.toStartOfDate
import com.zalvono.dsmail.model.calendar.CalendarEventUiUtil
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import com.zalvono.dsmail.model.calendar.data.EventDisplayInfo
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.util.DeviceUtilities
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.viewmodel.BaseEventsViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import com.zalvono.dsmail.viewmodel.CalendarEventsIntent
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent
import com.zalvono.dsmail.viewmodel.CalendarEventsViewModel
import com.zalvono.sylibx.synoactionsheet.SynoActionSheet
import java.lang.ref.WeakReference
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Gets calendarNavigation and hostCalendarCallback from BaseCalendarFragment; consumeEvent calls
 * both with safe calls, so a null target turns the matching event into a no-op.
 */
class CalendarDayViewFragment : BaseCalendarFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the delayed redraw checks this field
     * directly so it never goes through the throwing getter below.
     */
    private var _viewBinding: FragmentCalendarDayViewBinding? = null
    /**
     * Throws outside the view lifecycle; the collectors reach it safely because repeatOnLifecycle
     * cancels them before onDestroyView runs.
     */
    private val viewBinding: FragmentCalendarDayViewBinding
        get() = _viewBinding ?: throw IllegalStateException("Required value was null.")
    private val dayView: WeekView
        get() = viewBinding.dayView
    /**
     * One adapter instance is created with the fragment and attached to each new WeekView in init;
     * as an inner class it reads viewModel and requireContext only when its callbacks run.
     */
    private val adapter: EventViewAdapter = EventViewAdapter()
    /**
     * Scoped to the parent fragment, so fragments sharing that parent see and change the same
     * state; requireParentFragment throws if this fragment is not nested.
     */
    internal val viewModel: CalendarEventsViewModel by viewModels({ requireParentFragment() })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _viewBinding = FragmentCalendarDayViewBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the collectors start, because scrolling and submitList depend on the
        // adapter and minimum date being in place.
        dayView.init()
        viewBinding.weekdayBanner.registerPreferenceChange()

        // Tying collection to viewLifecycleOwner rather than the fragment stops it when the view
        // is destroyed, even while the fragment stays on the back stack.
        with(viewLifecycleOwner) {
            val collectUiStates = listOf(
                ::collectCurrentDateTime,
                ::collectLoading,
                ::collectDatesContainsEventInCurrentMonth,
                ::collectEventList,
                ::collectUiStateEvents,
            )
            lifecycleScope.launch {
                // The block restarts every time the view reaches STARTED and is cancelled when it
                // drops below STARTED, so no collector touches views while the fragment is
                // stopped.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Each collector gets its own child coroutine because every collect suspends
                    // indefinitely and would otherwise block the ones after it.
                    collectUiStates.forEach { collectUiState ->
                        launch { collectUiState() }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Unregistering happens before the binding is cleared, since the banner can only be
        // reached through viewBinding.
        viewBinding.weekdayBanner.unregisterPreferenceChange()
        _viewBinding = null
        super.onDestroyView()
    }

    internal suspend fun collectCurrentDateTime() {
        // distinctUntilChanged means scrolling, banner refresh and the GetEvents request happen
        // once per new date, not on every unrelated state change.
        viewModel.uiState.map { it.currentDate }.distinctUntilChanged().collect { currentDate ->
            scrollDayView(currentDate)
            invalidateWeekdayBannerView()
            viewModel.dispatch(CalendarEventsIntent.GetEvents(currentDate))
        }
    }

    internal suspend fun collectLoading() {
        viewModel.uiState.map { it.isProcessing }.distinctUntilChanged().collect { isLoading ->
            viewBinding.progressBar.setVisibleOrGone(isLoading)
        }
    }

    internal suspend fun collectDatesContainsEventInCurrentMonth() {
        // The emitted set itself is ignored; invalidateWeekdayBannerView reads the whole current
        // state again.
        viewModel.uiState.map { it.datesContainsEventInCurrentMonth }.distinctUntilChanged().collect {
            invalidateWeekdayBannerView()
        }
    }

    internal suspend fun collectEventList() {
        viewModel.uiState.map { it.calendarViewStates }.distinctUntilChanged().collect {
            // A change in the list triggers this, but filtering uses the currentDate held in the
            // state at that moment.
            invalidateDayViewEventChipByDate(viewModel.uiState.value.currentDate)
        }
    }

    /**
     * Submits only events whose date span, widened by one day on each side, contains currentDate.
     * Example: an event on 10 March from 09:00 to 10:00 gives the range 9 to 11 March, so it is
     * submitted when currentDate is 9, 10 or 11 March.
     */
    private fun invalidateDayViewEventChipByDate(currentDate: LocalDate) {
        adapter.submitList(
            viewModel.uiState.value.calendarViewStates.filter {
                val startDate = it.calendarEventTimeInfo.startDateTime.toLocalDate().minusDays(1)
                val endDate = it.calendarEventTimeInfo.endDateTime.toLocalDate().plusDays(1)
                currentDate in startDate..endDate
            }
        )

        // Ensures the draw is done again when list is not changed but body content are updated.
        Handler(Looper.getMainLooper()).postDelayed({
            // The 20 ms callback can fire after onDestroyView, so it checks the backing field
            // first and only then goes through the dayView getter.
            _viewBinding?.let {
                dayView.invalidate()
            }
        }, 20)
    }

    internal suspend fun collectUiStateEvents() {
        // Only the head of the list is handled per emission, and consumeEvent runs before
        // eventConsumed; any events behind it wait for the next distinct list.
        viewModel.uiState.map { it.uiStateEventList }.distinctUntilChanged().collect { events ->
            events.firstOrNull()?.let { event ->
                consumeEvent(event)
                viewModel.eventConsumed(event.id)
            }
        }
    }

    private fun scrollDayView(currentDate: LocalDate) {
        dayView.scrollToDate(currentDate)
    }

    private fun WeekView.init() {
        // The minimum date limits how far back the user can page; the vertical position starts at
        // the current time of day.
        setMinDateAsLocalDate(BaseEventsViewModel.MIN_DATE)
        setAdapter(adapter)
        scrollToTime(LocalTime.now())
    }

    private fun showEventVisibilitySnackBar(calendarEvent: CalendarEvent, @StringRes resIdDesc: Int) {
        // The undo action dispatches ToggleEventVisibility again for the same event, tagged UNDO
        // instead of LONG_PRESS.
        AppStateManager.getInstance().setAsAction(R.string.action_undo, resIdDesc, {
            viewModel.dispatch(
                CalendarEventsIntent.ToggleEventVisibility(
                    calendarEvent,
                    FireBaseEvent.HideCalendarEventEntry.UNDO
                )
            )
        })
    }

    /**
     * Turns each CalendarEventViewState into a WeekView entity and sends the WeekView's scroll and
     * click callbacks to the view model as intents.
     */
    private inner class EventViewAdapter : WeekViewSimpleAdapterJsr310<CalendarEventViewState>() {
        override fun onCreateEntity(item: CalendarEventViewState): WeekViewEntity {
            val eventDisplayInfo = EventDisplayInfo(item)
            // Short events are stretched so their chip stays readable
            val (startTime, endTime) = DateTimeUtilities.extendTimeRange(
                item.calendarEventTimeInfo.displayStartWithCalibrationForAllDay,
                item.calendarEventTimeInfo.displayEndWithCalibrationForAllDay,
                MIN_DISPLAY_RANGE_IN_MINUTE,
                true
            )

            // The entity id is the hash of displayId, and the item itself is attached as data so
            // click callbacks receive the original view state.
            return WeekViewEntity.Event.Builder(item)
                .setId(item.displayId.hashCode())
                .setTitle(eventDisplayInfo.getSpannableTitle(requireContext()))
                .setSubtitle(item.locationName)
                .setAllDay(item.calendarEventTimeInfo.isDisplayAsAllDay())
                .setStyle(getStyle(eventDisplayInfo))
                .setStartTime(startTime)
                .setEndTime(endTime)
                .build()
        }

        /**
         * The first visible date is treated as the displayed day: the adapter is filtered for it
         * and it is reported to the view model.
         */
        override fun onRangeChanged(firstVisibleDate: LocalDate, lastVisibleDate: LocalDate) {
            invalidateDayViewEventChipByDate(firstVisibleDate)
            viewModel.setDisplayDate(firstVisibleDate)
        }

        override fun onEventClick(data: CalendarEventViewState) {
            viewModel.dispatch(CalendarEventsIntent.ViewEventDetail(data))
        }

        override fun onEventLongClick(data: CalendarEventViewState) {
            // The sheet is shown first, then a single haptic pulse confirms the long press.
            showActionSheet(data)
            DeviceUtilities.vibrateOneTime(requireContext())
        }

        private fun showActionSheet(data: CalendarEventViewState) {
            val actionSheet = SynoActionSheet(requireContext()).apply {
                setHeader(SynoActionSheet.Header(
                    TextView(context).apply {
                        text = data.summary
                    }
                ))
            }

            addTextButtonGroup(actionSheet, data)
            // Anchored to the fragment's root view.
            actionSheet.showPopupWindow(viewBinding.root)
        }

        /**
         * Builds one button group: Edit only for editable events, Hide/Unhide always, and Delete
         * only for editable events whose invite status is unknown.
         */
        private fun addTextButtonGroup(
            actionSheet: SynoActionSheet,
            data: CalendarEventViewState
        ) {
            val textButtons = mutableListOf<SynoActionSheet.TextButton>()
            val isEditable = data.isEditable
            // Edit the event
            if (isEditable) {
                textButtons.add(SynoActionSheet.TextButton(
                    text = actionSheet.context.getString(R.string.action_edit),
                    startImageView = ImageView(actionSheet.context).apply {
                        setImageResource(R.drawable.ic_edit)
                    },
                    onClickListener = View.OnClickListener {
                        viewModel.dispatch(CalendarEventsIntent.EditEvent(data))
                        actionSheet.dismiss()
                    }
                ))
            }

            // Visible / Invisible the event from UI only
            val isEventVisible = data.isVisibleEvent
            // The label and icon offer the opposite of the current state, so a visible event gets
            // the hide action and a hidden one gets unhide.
            val (resIdTitle, resIdIcon) = if (isEventVisible) {
                R.string.calendar_event_hide to R.drawable.ic_invisible
            } else {
                R.string.calendar_event_unhide to R.drawable.ic_visible
            }
            textButtons.add(
                SynoActionSheet.TextButton(
                    text = actionSheet.context.getString(resIdTitle),
                    startImageView = ImageView(actionSheet.context).apply {
                        setImageResource(resIdIcon)
                    },
                    onClickListener = View.OnClickListener {
                        // Looks the event up again at click time; if nothing is found, the click
                        // does nothing and the sheet stays open.
                        val event = CalendarEventUtils.queryEventWithExactTime(
                            actionSheet.context,
                            data
                        ) ?: return@OnClickListener
                        viewModel.dispatch(
                            CalendarEventsIntent.ToggleEventVisibility(
                                event,
                                FireBaseEvent.HideCalendarEventEntry.LONG_PRESS
                            )
                        )
                        actionSheet.dismiss()
                    }
                )
            )

            // Display delete button if request status is unknown and the event is editable.
            if (data.inviteStatus.isUnknown && isEditable) {
                textButtons.add(SynoActionSheet.TextButton(
                    text = actionSheet.context.getString(R.string.str_delete),
                    startImageView = ImageView(actionSheet.context).apply {
                        setImageResource(R.drawable.ic_delete)
                    },
                    onClickListener = View.OnClickListener {
                        // Same lookup as the visibility button: a missing event leaves the sheet
                        // open and dispatches nothing.
                        val event = CalendarEventUtils.queryEventWithExactTime(
                            actionSheet.context,
                            data
                        ) ?: return@OnClickListener
                        viewModel.dispatch(
                            CalendarEventsIntent.DeleteEvent(event)
                        )
                        actionSheet.dismiss()
                    }
                ))
            }

            // Wrapping the list in one outer list puts every button in a single group.
            actionSheet.setTextButtonGroups(mutableListOf(textButtons))
        }

        override fun onEmptyViewLongClick(time: LocalDateTime) {
            // The new event starts on the hour: a long press at 14:37 creates an event at 14:00.
            viewModel.dispatch(CalendarEventsIntent.CreateEvent(time.truncatedTo(ChronoUnit.HOURS)))
        }

        /**
         * Border width and colour come from getEventBorder; background and text colours come from
         * separate calls on the same display info.
         */
        private fun getStyle(eventDisplayInfo: EventDisplayInfo): WeekViewEntity.Style {
            val eventBorder = eventDisplayInfo.getEventBorder(requireContext())
            return WeekViewEntity.Style.Builder()
                .setBorderWidth(eventBorder.width)
                .setBackgroundColor(eventDisplayInfo.getBackgroundColor(requireContext()))
                .setBorderColor(eventBorder.color)
                .setTextColor(eventDisplayInfo.getTitleColor(requireContext()))
                .build()
        }
    }

    /**
     * Shows the current date and flags "nothing planned" when that date is not in the month's set
     * of dates with events.
     */
    private fun invalidateWeekdayBannerView() = viewModel.uiState.value.let {
        viewBinding.weekdayBanner.apply {
            setDate(it.currentDate)
            showNothingPlanned(!it.datesContainsEventInCurrentMonth.contains(it.currentDate))
        }
    }

    /**
     * Used as an expression with an empty else branch, so any event type not listed here is marked
     * consumed without any effect.
     */
    private fun consumeEvent(uiStateEvent: CalendarEventsUiStateEvent) = when (uiStateEvent) {
        is CalendarEventsUiStateEvent.EventEditFragmentNavigation -> calendarNavigation?.showEventEditFragment(uiStateEvent.argument)
        is CalendarEventsUiStateEvent.EventDetailFragmentNavigation -> calendarNavigation?.showEventDetailFragment(uiStateEvent.argument)
        is CalendarEventsUiStateEvent.FocusTime -> dayView.scrollToTime(uiStateEvent.localTime)

        is CalendarEventsUiStateEvent.OnEventChanged -> hostCalendarCallback?.onEventChanged(
            uiStateEvent.calendarEvent,
            uiStateEvent.isDbUpdated
        )
        is CalendarEventsUiStateEvent.OnEventRemoved -> hostCalendarCallback?.onEventRemoved(
            uiStateEvent.calendarEvent,
            uiStateEvent.isDbUpdated
        )

        is CalendarEventsUiStateEvent.ShowDeleteConfirm -> {
            // Confirming deletes with a null apply policy, unlike the ShowDeleteApplyPolicy path,
            // which passes the chosen policy.
            CalendarEventUiUtil.showDeleteConfirmDialog(activity) {
                viewModel.dispatch(
                    CalendarEventsIntent.DeleteEventWithPolicy(uiStateEvent.calendarEvent, null)
                )
            }
        }
        is CalendarEventsUiStateEvent.ShowDeleteApplyPolicy -> {
            // If the fragment is detached, context is null and the dialog is skipped, yet the
            // event is still marked consumed.
            context?.let {
                CalendarEventUiUtil.showApplyPolicyDialog(
                    context = it,
                    applyPolicyList = uiStateEvent.applyPolicyList,
                    isForDelete = true,
                    callback = { applyPolicy ->
                        viewModel.dispatch(
                            CalendarEventsIntent.DeleteEventWithPolicy(
                                uiStateEvent.calendarEvent,
                                applyPolicy
                            )
                        )
                    })
            }
        }
        is CalendarEventsUiStateEvent.ShowErrorMessage -> {
            // A null title falls back to the generic error string.
            AlertUtil.showAlert(
                activity,
                uiStateEvent.title ?: R.string.error,
                uiStateEvent.message
            )
        }
        is CalendarEventsUiStateEvent.ShowEventHiddenSnackBar -> {
            // Repeating events get their own message, because hiding applies to the whole series.
            val resId = if (uiStateEvent.calendarEvent.isRepeatEvent) {
                R.string.calendar_repeat_events_is_hide
            } else {
                R.string.calendar_event_is_hidden
            }
            showEventVisibilitySnackBar(uiStateEvent.calendarEvent, resId)
        }
        is CalendarEventsUiStateEvent.ShowEventUnhiddenSnackBar -> {
            val resId = if (uiStateEvent.calendarEvent.isRepeatEvent) {
                R.string.calendar_repeat_events_is_unhide
            } else {
                R.string.calendar_event_is_unhide
            }

            showEventVisibilitySnackBar(uiStateEvent.calendarEvent, resId)
        }

        is CalendarEventsUiStateEvent.ConfirmSendInviteMail -> hostCalendarCallback?.confirmSendInviteMail(
            uiStateEvent.inviteMailInfo,
            uiStateEvent.participantMailMap,
        )
        is CalendarEventsUiStateEvent.ConfirmServerSendMailOnDelete -> confirmSendMailOnSync(
            uiStateEvent.calendarSync
        )
        // Matched by equality rather than a type check, since this event carries no data.
        CalendarEventsUiStateEvent.ShowNoInviteMailSenderError -> CalendarInviteMailUtil.showNoInviteMailSenderError(
            WeakReference<ComponentActivity>(activity)
        )
        else -> {}
    }

    /**
     * The user's choice in the dialog is passed unchanged to SubmitSync as isSendMail, along with
     * the pending sync.
     */
    private fun confirmSendMailOnSync(calendarSync: ImmediateCalendarSync) {
        CalendarInviteMailUtil.showSendMailConfirmDialog(
            weakReferenceActivity = WeakReference<ComponentActivity>(activity),
            action = calendarSync.action,
            applyPolicy = calendarSync.applyPolicy,
            recipients = calendarSync.getRecipients(),
            onConfirm = { isSendMail ->
                viewModel.dispatch(CalendarEventsIntent.SubmitSync(calendarSync, isSendMail))
            },
        )
    }

    companion object {
        /**
         * Minimum chip length passed to extendTimeRange, so an event shorter than 15 minutes is
         * drawn 15 minutes long.
         */
        const val MIN_DISPLAY_RANGE_IN_MINUTE: Long = 15

        /**
         * Uses the start time in the current zone; when the event is shown as all-day, it is moved
         * to the start of that day.
         */
        val CalendarEventTimeInfo.displayStartWithCalibrationForAllDay: LocalDateTime
            get() = startDateTimeWithCurrentZone.let { startDateTime ->
                if (isDisplayAsAllDay()) {
                    startDateTime.toStartOfDate()
                } else {
                    startDateTime
                }
            }

        /**
         * The end is pushed to the end of its day when the event is truly all-day, or when it is
         * shown as all-day and does not already end at midnight. Example: an all-day display
         * ending at 17:00 becomes end of day, while a non-all-day event ending exactly at midnight
         * keeps its end time.
         */
        val CalendarEventTimeInfo.displayEndWithCalibrationForAllDay: LocalDateTime
            get() = endDateTimeWithCurrentZone.let { endDateTime ->
                if (isAllDay || (isDisplayAsAllDay() && endDateTime != endDateTime.toStartOfDate())) {
                    endDateTime.toEndOfDate(treatNextDayStartAsEndOfDay = true)
                } else {
                    endDateTime
                }
            }
    }
}
