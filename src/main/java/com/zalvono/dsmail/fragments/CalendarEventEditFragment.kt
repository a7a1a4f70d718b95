/*
 * Runs the screen for creating or editing one calendar event: view input becomes
 * CalendarEventIntent dispatches to CalendarEventEditViewModel, and each slice of the view model's
 * uiState is collected on its own and written back into the views. onAttach picks up the host
 * provider and loads a hidden JavaScript WebView, which is handed to the view model once its page
 * has finished loading. onViewCreated initialises the view model from the arguments, wires the
 * listeners and then starts every collector while the view is at least STARTED. One-shot UI events
 * are read from uiStateEventList one at a time, acted on, and acknowledged with eventConsumed.
 * Child pickers and dialogs report their choices back through onPickDate, onPickTime or further
 * dispatches.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.CalendarEditSummaryAutoFillAdapter
import com.zalvono.dsmail.databinding.FragmentCalendarEventEditBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.ext.toDate
import com.zalvono.dsmail.ext.toLocalDate
import com.zalvono.dsmail.fragments.controller.HostCalendarViewCallback
import com.zalvono.dsmail.fragments.controller.HostCalendarViewComponentProvider
import com.zalvono.dsmail.model.calendar.CalendarEventUiUtil
import com.zalvono.dsmail.model.calendar.data.CalendarColorMap
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.util.StringUtil
import com.zalvono.dsmail.util.WidgetUtil
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiStateEvent
import com.zalvono.dsmail.viewmodel.CalendarEventEditViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.time.DayOfWeek
import java.time.LocalTime
import java.util.Date

/**
 * Acts as the callback target for the date and time pickers it shows in childFragmentManager;
 * results come back tagged and are routed by tag in onPickDate and onPickTime.
 */
class CalendarEventEditFragment : BaseDialogFragment(),
    DatePickerFragment.Callbacks,
    TimePickerFragment.Callbacks {
    /**
     * Tags under which the child dialogs are added to childFragmentManager; showWithCheck receives
     * the same tag each time a dialog is opened.
     */
    companion object {
        private const val LOG_TAG = "CalendarEventEditFragment"
        private const val FRAGMENT_TAG_CHOOSE_TIMEZONE = "CHOOSE_TIMEZONE"
        private const val FRAGMENT_TAG_CUSTOM_REPEAT_SETTING = "CUSTOM_REPEAT_SETTING"
        private const val FRAGMENT_TAG_CHOOSE_NOTIFICATION = "CHOOSE_NOTIFICATION"
        private const val FRAGMENT_TAG_CHOOSE_ATTENDEE = "CHOOSE_ATTENDEE"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; viewBinding throws IllegalStateException
     * through checkNotNull if it is read outside that window.
     */
    private var _viewBinding: FragmentCalendarEventEditBinding? = null
    private val viewBinding: FragmentCalendarEventEditBinding get() = checkNotNull(_viewBinding)

    /**
     * Filled either by setHostCalendarViewComponentProvider or in onAttach when the parent
     * fragment implements the interface; onAttach only overwrites it in the second case.
     */
    private var hostCalendarViewComponentProvider: HostCalendarViewComponentProvider? =
        null
    /**
     * Resolves the host callback on each read: it logs an error and yields null when no provider
     * is set, and also yields null when the provider's reference no longer returns a callback, so
     * every ?. call on it is silently skipped.
     */
    private val hostCalendarViewCallback: HostCalendarViewCallback?
        get() {
            if (hostCalendarViewComponentProvider == null) {
                Log.e(LOG_TAG, "hostCalendarViewComponentProvider is null (parentFragment = $parentFragment)")
            }

            return hostCalendarViewComponentProvider?.hostCalendarViewCallback?.get()
        }

    /**
     * Scoped to this fragment, so state survives view recreation but not the removal of the
     * fragment.
     */
    internal val viewModel: CalendarEventEditViewModel by viewModels()

    /**
     * Hidden WebView created in onAttach and destroyed in onDetach; it is shared with the view
     * model only through a WeakReference.
     */
    private var webViewForParseSummary: WebView? = null

    /**
     * Lets the creator supply the host provider directly when the parent fragment does not
     * implement HostCalendarViewComponentProvider.
     */
    fun setHostCalendarViewComponentProvider(provider: HostCalendarViewComponentProvider) {
        this.hostCalendarViewComponentProvider = provider
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (parentFragment is HostCalendarViewComponentProvider) {
            hostCalendarViewComponentProvider = (parentFragment as HostCalendarViewComponentProvider)
        }

        // prepare WebView to parse datetime
        webViewForParseSummary = WebView(context).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // The reference is handed over only after the local page has loaded, so the
                    // view model never sees a WebView whose script is not ready; a WeakReference
                    // does not keep the WebView alive if the view model outlives this fragment.
                    viewModel.webViewRef = WeakReference(webViewForParseSummary)
                }
            }
            loadUrl("file:///android_asset/mailbrowser/parse_date.html")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called before the dialog is created, which is why it sits in onCreate
        // and not in a later callback.
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container; the dialog machinery attaches the returned
        // root.
        _viewBinding = FragmentCalendarEventEditBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is initialised from the fragment arguments before any listener or
        // collector is attached, so the first values the collectors read already reflect those
        // arguments.
        viewModel.init(arguments)
        initView()
        initSummaryAutoFill()

        viewLifecycleOwner.apply {
            // Bound references to this fragment's collectors; each one watches a single slice of
            // uiState and updates only its own views.
            val collectUiStates = listOf(
                ::collectToolbar,
                ::collectSavable,
                ::collectEventTypeVisible,
                ::collectSummary,
                ::collectLocation,
                ::collectIsAllDay,
                ::collectStartDateTime,
                ::collectEndDateTime,
                ::collectTimeZone,
                ::collectRepeatSetting,
                ::collectCalendar,
                ::collectEventColorInfo,
                ::collectParticipant,
                ::collectNotification,
                ::collectDescription,
                ::collectIsProcessing,
                ::collectUiStateEvents
            )
            lifecycleScope.launch {
                // The collectors are cancelled when the view drops below STARTED and relaunched on
                // the next start; every relaunch collects afresh, so each collector pushes the
                // current value into the views again.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // every collector suspends forever, so each one runs in its own coroutine
                    collectUiStates.forEach { collectUiState ->
                        launch { collectUiState() }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Listener and adapter are removed while the binding still exists; both reach into the
        // view model and the adapter, and reading viewBinding after the next line would throw.
        viewBinding.etSummary.onItemClickListener = null
        viewBinding.etSummary.setAdapter<CalendarEditSummaryAutoFillAdapter>(null)
        _viewBinding = null

        super.onDestroyView()
    }

    // release the WebView so that it does not keep the context alive
    override fun onDetach() {
        // removeAllViews runs before destroy, and the field is then nulled so nothing later holds
        // the destroyed instance.
        webViewForParseSummary?.apply {
            removeAllViews()
            destroy()
        }
        webViewForParseSummary = null

        super.onDetach()
    }

    private fun initView() {
        // Dispatches CancelEvent with the check flag set; when the view model answers with
        // ShowCloseConfirmDialog, consumeEvent sends the cancel again with the check turned off
        // once the user confirms.
        viewBinding.toolbar.setNavigationOnClickListener {
            viewModel.dispatch(CalendarEventIntent.CancelEvent(true))
        }

        viewBinding.etSummary.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s?.toString() ?: ""
                // the whole text inserted at once is treated as a paste
                val onPaste = (count > 1) && (before == 0) && (text.length == count)
                // Worked example: pasting "Lunch at 12" into an empty field gives before=0 and
                // count=11, and the text length is 11, so isPasteToEmpty is true. Typing one
                // letter gives count=1, so it is false. Pasting "abc" after an existing "x" gives
                // a length of 4, which differs from count=3, so it is false.
                viewModel.dispatch(CalendarEventIntent.EditSummary(summary = text, isPasteToEmpty = onPaste))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
        })

        viewBinding.etLocation.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.dispatch(CalendarEventIntent.EditLocation(location = s?.toString() ?: ""))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
        })

        // The click target is the description row, not the checkbox; the new value is the negation
        // of the current state, and cbAllDay is ticked later by collectIsAllDay.
        viewBinding.alldayDescription.setOnClickListener {
            clearEditTextFocus()
            viewModel.dispatch(CalendarEventIntent.CheckAllDay(isAllDay = !viewModel.uiState.value.isAllDay))
        }

        // Every row click below first drops focus and hides the keyboard from the text fields, so
        // no pending edit or open keyboard sits under the picker or dialog that follows.
        viewBinding.btnStartDate.setOnClickListener {
            clearEditTextFocus()
            onClickStartDate()
        }

        viewBinding.btnEndDate.setOnClickListener {
            clearEditTextFocus()
            onClickEndDate()
        }

        viewBinding.btnStartTime.setOnClickListener {
            clearEditTextFocus()
            onClickStartTime()
        }

        viewBinding.btnEndTime.setOnClickListener {
            clearEditTextFocus()
            onClickEndTime()
        }

        viewBinding.timeZoneSetting.setOnClickListener {
            clearEditTextFocus()
            onClickTimeZoneId()
        }

        viewBinding.repeatSetting.setOnClickListener {
            clearEditTextFocus()
            viewModel.dispatch(CalendarEventIntent.ClickRepeatSetting)
        }

        viewBinding.repeatEndSetting.setOnClickListener {
            clearEditTextFocus()
            viewModel.dispatch(CalendarEventIntent.ClickRepeatEndSetting)
        }

        viewBinding.calendarSetting.setOnClickListener {
            clearEditTextFocus()
            viewModel.dispatch(CalendarEventIntent.ClickCalendar)
        }

        viewBinding.eventColorSetting.setOnClickListener {
            clearEditTextFocus()
            viewModel.dispatch(CalendarEventIntent.ClickEventColor)
        }

        viewBinding.notifySetting.setOnClickListener {
            clearEditTextFocus()
            onClickNotifySetting()
        }

        viewBinding.participantSetting.setOnClickListener {
            clearEditTextFocus()
            onClickParticipantSetting()
        }

        // Returning false leaves the normal EditText touch handling in place; the listener only
        // adjusts how the ancestors intercept touches while the description is being touched.
        viewBinding.etDescription.setOnTouchListener { v, event ->
            // keep the parent from intercepting touches while the description is touched
            v.parent.requestDisallowInterceptTouchEvent(true)
            // ACTION_MASK strips the pointer index bits, so the UP test also holds for multi-touch
            // events.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.parent.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
        viewBinding.etDescription.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.dispatch(CalendarEventIntent.EditDescription(description = s?.toString() ?: ""))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
        })

        // collectToolbar and collectSavable address the save action as menu item 0, so the menu
        // must be inflated here, before the collectors start, and the save action must stay first
        // in R.menu.calendar_event_edit.
        viewBinding.toolbar.inflateMenu(R.menu.calendar_event_edit)
        viewBinding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_edit -> {
                    clearEditTextFocus()
                    viewModel.dispatch(CalendarEventIntent.SaveEvent)
                }
            }
            // Every menu click is reported as handled, including ids that match no branch.
            true
        }
    }

    /**
     * Summary suggestions are filtered against the calendar chosen at the moment of lookup,
     * because the provider reads uiState.value on each call instead of capturing it once.
     */
    private fun initSummaryAutoFill() {
        val context = context ?: return
        val adapter = CalendarEditSummaryAutoFillAdapter(
            context = context,
            autoFillInfoProvider = object : CalendarEditSummaryAutoFillAdapter.AutoFillInfoProvider {
                override fun getCurrentCalendarId(): String =
                    viewModel.uiState.value.calendar.originalId
            }
        )
        viewBinding.etSummary.apply {
            setAdapter(adapter)
            onItemClickListener = AdapterView.OnItemClickListener { _, _, _, id ->
                val candidate = adapter.getCandidateById(id) ?: return@OnItemClickListener
                // The candidate is looked up by row id, and an unknown id does nothing. The
                // summary is dispatched before the candidate's calendar, so a chosen suggestion
                // switches both fields.
                viewModel.dispatch(CalendarEventIntent.EditSummary(summary = candidate.summary))
                viewModel.dispatch(CalendarEventIntent.EditCalendar(calendar = candidate.calendarItem))
            }
        }
    }

    /**
     * Switches the title and the first menu item's label between the add and edit wording whenever
     * isCreateEvent changes.
     */
    internal suspend fun collectToolbar() =
        viewModel.uiState.map { it.isCreateEvent }.distinctUntilChanged().collect { isAdd ->
            viewBinding.toolbar.apply {
                title = getString(if (isAdd) R.string.event_add else R.string.event_edit)
                menu.getItem(0).title = getString(if (isAdd) R.string.str_add else R.string.str_save)
            }
        }

    /**
     * Enables or disables the save action, the first menu item, as isSavable changes.
     */
    internal suspend fun collectSavable() =
        viewModel.uiState.map { it.isSavable }.distinctUntilChanged().collect { savable ->
            viewBinding.toolbar.menu.getItem(0).isEnabled = savable
        }

    internal suspend fun collectEventTypeVisible() =
        viewModel.uiState.map { it.isSubEvent to it.isInvited }.distinctUntilChanged().collect { eventType ->
            val (isSubEvent, isInviteType) = eventType
            val editable = !isInviteType
            val isRegularTypeOnly = !isSubEvent && !isInviteType

            viewBinding.tvSummary.setVisibleOrGone(isInviteType)
            viewBinding.etSummary.setVisibleOrGone(editable)
            viewBinding.etLocation.setVisibleOrGone(editable)
            viewBinding.locationDivider.setVisibleOrGone(editable)
            viewBinding.alldayDescription.setVisibleOrGone(editable)
            viewBinding.cbAllDay.setVisibleOrGone(editable)
            viewBinding.alldayDivider.setVisibleOrGone(editable)
            invalidateEventTimeByAllDayOrEventType() // rely on "all day" checked status
            viewBinding.btnStartDate.setVisibleOrGone(editable)
            viewBinding.btnEndDate.setVisibleOrGone(editable)
            viewBinding.startDateTimeDivider.setVisibleOrGone(editable)
            viewBinding.endDateTimeDivider.setVisibleOrGone(editable)
            viewBinding.timeZoneSetting.setVisibleOrGone(editable)
            viewBinding.timezoneDivider.setVisibleOrGone(editable)
            viewBinding.repeatSetting.setVisibleOrGone(isRegularTypeOnly)
            invalidateRepeatEndByRepeatOrEventType() // rely on current repeat setting config
            viewBinding.repeatEndDivider.setVisibleOrGone(isRegularTypeOnly)
            viewBinding.calendarSetting.setVisibleOrGone(isRegularTypeOnly)
            viewBinding.calendarDivider.setVisibleOrGone(isRegularTypeOnly)
            viewBinding.eventColorSetting.setVisibleOrGone(editable)
            // Sub-events show a colour icon on the event colour row; other events pass 0.
            viewBinding.eventColorSetting.setIcon(
                if (isSubEvent) {
                    R.drawable.ic_calendar_color
                } else {
                    0
                }
            )
            viewBinding.eventColorDivider.setVisibleOrGone(isRegularTypeOnly)
            viewBinding.participantSetting.setVisibleOrGone(isRegularTypeOnly)
            viewBinding.participantDivider.setVisibleOrGone(editable)
            viewBinding.etDescription.setVisibleOrGone(editable)
            viewBinding.ivDescription.setVisibleOrGone(editable)
        }

    /**
     * Writes both views: the editable field for regular events and the read-only text for
     * invitations, so whichever one is visible is current.
     */
    internal suspend fun collectSummary() =
        viewModel.uiState.map { it.summary }.distinctUntilChanged().collect { summary ->
            setTextToEditText(viewBinding.etSummary, summary)
            viewBinding.tvSummary.text = summary // for invite type
        }

    internal suspend fun collectLocation() =
        viewModel.uiState.map { it.location }.distinctUntilChanged().collect { location ->
            setTextToEditText(viewBinding.etLocation, location.name)
        }

    internal suspend fun collectIsAllDay() =
        viewModel.uiState.map { it.isAllDay }.distinctUntilChanged().collect { isAllDay ->
            viewBinding.cbAllDay.isChecked = isAllDay
            // The time zone row is disabled for all-day events and re-enabled when all-day is
            // turned off.
            viewBinding.timeZoneSetting.isEnabled = !isAllDay
            invalidateEventTimeByAllDayOrEventType() // rely on event (regular/invitation) type
        }

    /**
     * Called from both the all-day and the event-type collectors; it reads uiState.value instead
     * of either emitted value, so whichever collector runs last applies both current flags. The
     * time buttons show only when the event is neither all-day nor an invitation.
     */
    private fun invalidateEventTimeByAllDayOrEventType() {
        val (isAllDay, isInviteType) = viewModel.uiState.value.let { it.isAllDay to it.isInvited }
        viewBinding.btnStartTime.setVisibleOrGone(toShow = !isAllDay && !isInviteType)
        viewBinding.btnEndTime.setVisibleOrGone(toShow = !isAllDay && !isInviteType)
    }

    /**
     * Skips the update when the fragment has no context. Otherwise it refreshes the date and time
     * labels and the repeat summary, because that summary is derived from the start date and time.
     */
    internal suspend fun collectStartDateTime() =
        viewModel.uiState.map { it.startDateTime }.distinctUntilChanged().collect { startDateTime ->
            val context = context ?: return@collect
            viewBinding.apply {
                btnStartDate.text = DateTimeUtilities.getDateString(startDateTime.toLocalDate(), true)
                btnStartTime.text = DateTimeUtilities.getTimeString(context, startDateTime.toLocalTime())
                invalidateRepeatDescriptionByStartDateAndTimeZone() // rely on current start data setting
            }
        }

    /**
     * Updates only the end labels; unlike the start date, the end date feeds neither repeat
     * summary.
     */
    internal suspend fun collectEndDateTime() =
        viewModel.uiState.map { it.endDateTime }.distinctUntilChanged().collect { endDateTime ->
            val context = context ?: return@collect
            viewBinding.apply {
                btnEndDate.text = DateTimeUtilities.getDateString(endDateTime.toLocalDate(), true)
                btnEndTime.text = DateTimeUtilities.getTimeString(context, endDateTime.toLocalTime())
            }
        }

    /**
     * Both repeat summaries are formatted with the time zone, so a zone change refreshes them as
     * well as the row subtitle.
     */
    internal suspend fun collectTimeZone() =
        viewModel.uiState.map { it.timeZoneId }.distinctUntilChanged().collect { timeZone ->
            viewBinding.timeZoneSetting.setSubTitle(timeZone)
            invalidateRepeatEndDescriptionByTimeZone() // rely on current timezone setting
            invalidateRepeatDescriptionByStartDateAndTimeZone() // rely on current timezone setting
        }

    /**
     * The emitted value is not used directly; the helpers read uiState.value. Both repeat rows are
     * disabled for sub-events.
     */
    internal suspend fun collectRepeatSetting() =
        viewModel.uiState.map { it.repeatSetting }.distinctUntilChanged().collect { repeatSetting ->
            viewBinding.repeatSetting.isEnabled = !viewModel.uiState.value.isSubEvent
            invalidateRepeatDescriptionByStartDateAndTimeZone() // rely on current repeat setting
            viewBinding.repeatEndSetting.isEnabled = !viewModel.uiState.value.isSubEvent
            invalidateRepeatEndByRepeatOrEventType() // rely on current event (regular/invitation) type
            invalidateRepeatEndDescriptionByTimeZone() // rely on current timezone setting
        }

    /**
     * The end row shows only when a repeat type other than UNKNOWN is set, the setting is not the
     * custom kind for the current start, and the event is neither a sub-event nor an invitation.
     * Example: with no repeat (UNKNOWN) the row is hidden; with a custom setting it is hidden
     * because the custom summary already includes the end.
     */
    private fun invalidateRepeatEndByRepeatOrEventType() {
        val uiState = viewModel.uiState.value
        val repeatSetting = uiState.repeatSetting
        val isCustomType = with(CalendarEventRepeatSetting) {
            repeatSetting.isEditCustomType(uiState.startDateTime)
        }
        val visible = (repeatSetting.type != CalendarEventRepeatSetting.Type.UNKNOWN) &&
                !isCustomType &&
                (!uiState.isSubEvent && !uiState.isInvited)
        viewBinding.repeatDivider.setVisibleOrGone(visible)
        viewBinding.repeatEndSetting.setVisibleOrGone(visible)
    }

    /**
     * The end summary is formatted with zoneIdForParse, so changing the zone can change how the
     * end date reads.
     */
    private fun invalidateRepeatEndDescriptionByTimeZone() {
        val uiState = viewModel.uiState.value
        val timeZone = uiState.zoneIdForParse
        val desc = with(CalendarEventRepeatSetting.End) { uiState.repeatSetting.end.toSummary(timeZone) }
        viewBinding.repeatEndSetting.setSubTitle(desc)
    }

    /**
     * Custom settings get a summary that includes the end, matching the hidden end row in
     * invalidateRepeatEndByRepeatOrEventType. Other settings get the plain summary for the current
     * start date and time.
     */
    private fun invalidateRepeatDescriptionByStartDateAndTimeZone() {
        val uiState = viewModel.uiState.value
        val repeatSetting = uiState.repeatSetting
        val startDateTime = uiState.startDateTime
        val desc = with(CalendarEventRepeatSetting) {
            if (repeatSetting.isEditCustomType(startDateTime)) {
                repeatSetting.toSummaryWithEnd(startDateTime, uiState.zoneIdForParse, true)
            } else {
                repeatSetting.toSummary(startDateTime)
            }
        }
        viewBinding.repeatSetting.setSubTitle(desc)
    }

    /**
     * Shows the calendar's display name, with a colour dot when the calendar has a colour key.
     */
    internal suspend fun collectCalendar() =
        viewModel.uiState.map { it.calendar }.distinctUntilChanged().collect { calendar ->
            val displayColor = calendar.color.ifEmpty { "" }
            viewBinding.calendarSetting.setSubTitle(getStringWithColorDot(displayColor, calendar.displayName))
        }

    /**
     * Shows the event colour's name, prefixed by a dot drawn in the colour its key maps to.
     */
    internal suspend fun collectEventColorInfo() =
        viewModel.uiState.map { it.eventColorInfo }.distinctUntilChanged().collect { eventColorInfo ->
            val (colorKey, colorName) = eventColorInfo
            viewBinding.eventColorSetting.setSubTitle(getStringWithColorDot(colorKey, colorName))
        }

    /**
     * Returns the plain string when the key is empty, when there is no context, or when StringUtil
     * returns null; only otherwise is the dot-prefixed text used. CalendarColorMap turns the key
     * into the colour.
     */
    private fun getStringWithColorDot(colorKey: String, string: String): CharSequence {
        if (colorKey.isEmpty()) return string
        val context = context ?: return string
        val color = CalendarColorMap.getColor(colorKey)
        return StringUtil.getStringWithPrefixColorDot(context, string, color) ?: string
    }

    /**
     * An empty list shows the "none" string; otherwise the subtitle is only the participant count,
     * e.g. "3".
     */
    internal suspend fun collectParticipant() =
        viewModel.uiState.map { it.participants }.distinctUntilChanged().collect { participant ->
            val summary =
                if (participant.isEmpty()) {
                    getString(R.string.str_none)
                } else {
                    participant.size.toString()
                }
            viewBinding.participantSetting.setSubTitle(summary)
        }

    /**
     * No setting shows "none", a single setting shows its own description, and two or more show
     * the generic multiple-alarm string. The single-setting description uses the current isAllDay
     * value.
     */
    internal suspend fun collectNotification() =
        viewModel.uiState.map { it.notifySettings }.distinctUntilChanged().collect { notification ->
            val context = context ?: return@collect
            val summary =
                when (notification.size) {
                    0 -> getString(R.string.str_none)
                    1 -> CalendarNotifySetting.toDescription(
                        /* setting = */ notification[0],
                        /* context = */ context,
                        /* isAllDay */ viewModel.uiState.value.isAllDay
                    )
                    else -> getString(R.string.event_alarm_multiple)
                }

            viewBinding.notifySetting.setSubTitle(summary)
        }

    internal suspend fun collectDescription() =
        viewModel.uiState.map { it.description }.distinctUntilChanged().collect { description ->
            setTextToEditText(viewBinding.etDescription, description)
        }

    /**
     * Shows the progress bar while isProcessing is true and removes it when false.
     */
    private suspend fun collectIsProcessing() =
        viewModel.uiState.map { it.isProcessing }.distinctUntilChanged().collect { isProcessing ->
            viewBinding.progressBar.setVisibleOrGone(isProcessing)
        }

    /**
     * Only the head of the list is handled per emission, and its id is reported back through
     * eventConsumed; any further queued event is reached only when a changed list is emitted,
     * since distinctUntilChanged drops equal lists.
     */
    private suspend fun collectUiStateEvents() =
        viewModel.uiState.map { it.uiStateEventList }.distinctUntilChanged().collect { events ->
            events.firstOrNull()?.let { event ->
                consumeEvent(event)
                viewModel.eventConsumed(event.id)
            }
        }

    /**
     * Each branch either updates the view, opens a dialog whose answer is dispatched back as an
     * intent, or forwards to the host callback. Host forwarding is skipped when no host is
     * available, and the toast and apply-policy branches return early without a context.
     */
    private fun consumeEvent(uiStateEvent: CalendarEventEditUiStateEvent) {
        when (uiStateEvent) {
            is CalendarEventEditUiStateEvent.NavigationBack -> dismiss()
            is CalendarEventEditUiStateEvent.FocusSummary -> { viewBinding.etSummary.requestFocus() }
            is CalendarEventEditUiStateEvent.ShowCloseConfirmDialog ->
                AlertUtil.showDiscardChangeConfirm(activity) {
                    // Sent only after the user agrees to discard; the check flag is off this time,
                    // so the view model is not asked to confirm again.
                    viewModel.dispatch(CalendarEventIntent.CancelEvent(check = false))
                }
            is CalendarEventEditUiStateEvent.OnEventCreated ->
                hostCalendarViewCallback?.onEventCreated(uiStateEvent.calendarEvent, uiStateEvent.isDbUpdated)
            is CalendarEventEditUiStateEvent.OnEventChanged ->
                hostCalendarViewCallback?.onEventChanged(uiStateEvent.calendarEvent, uiStateEvent.isDbUpdated)
            is CalendarEventEditUiStateEvent.ShowRepeatSettingSelector ->
                showSelectRepeatTypeDialog(uiStateEvent.weekStart)
            is CalendarEventEditUiStateEvent.ShowCustomRepeatSetting ->
                CalendarEventEditRepeatSettingFragment().apply {
                    // The event supplies the child fragment's arguments as they are, so this
                    // fragment adds nothing to the custom repeat setup.
                    arguments = uiStateEvent.argument
                }.showWithCheck(childFragmentManager, FRAGMENT_TAG_CUSTOM_REPEAT_SETTING)
            is CalendarEventEditUiStateEvent.ShowCalendarSelector ->
                showSelectCalendarDialog(uiStateEvent.calendarList)
            is CalendarEventEditUiStateEvent.ShowEventColorSelector ->
                showSelectEventColorDialog(uiStateEvent.eventColorList)
            is CalendarEventEditUiStateEvent.ShowMessage ->
                Toast.makeText(context ?: return, uiStateEvent.message, Toast.LENGTH_SHORT).show()
            is CalendarEventEditUiStateEvent.ShowErrorMessage -> showErrorDialog(uiStateEvent.title, uiStateEvent.message)
            is CalendarEventEditUiStateEvent.ShowApplyPolicy ->
                CalendarEventUiUtil.showApplyPolicyDialog(
                    context = context ?: return,
                    applyPolicyList = uiStateEvent.applyPolicyList,
                    isForDelete = false
                ) { applyPolicy ->
                    viewModel.dispatch(CalendarEventIntent.SaveWithPolicy(applyPolicy))
                }
            is CalendarEventEditUiStateEvent.ConfirmSendInviteMail ->
                hostCalendarViewCallback?.confirmSendInviteMail(
                    inviteMailInfo = uiStateEvent.inviteMailInfo,
                    participantMailMap = uiStateEvent.participantMailMap
                )
            is CalendarEventEditUiStateEvent.ConfirmServerSendMailOnDirectCreate ->
                confirmSendMailOnDirectCreate()
            is CalendarEventEditUiStateEvent.ConfirmServerSendMailOnSubmit ->
                confirmSendMailOnSync(uiStateEvent.calendarSync)
            is CalendarEventEditUiStateEvent.ShowNoInviteMailSenderError ->
                CalendarInviteMailUtil.showNoInviteMailSenderError(WeakReference(activity))
        }
    }

    /**
     * Asks whether invitation mail should go out for a directly created event, and passes the
     * user's answer back as DirectCreateEvent.
     */
    private fun confirmSendMailOnDirectCreate() {
        CalendarInviteMailUtil.showSendMailConfirmDialog(
            weakReferenceActivity = WeakReference(activity),
            action = IfCalendarSync.Action.CREATE
        ) { confirm ->
            viewModel.dispatch(CalendarEventIntent.DirectCreateEvent(confirm))
        }
    }

    /**
     * Builds the prompt from the pending sync's action, apply policy and recipients, and returns
     * the same sync with the user's answer so the view model submits the operation it asked about.
     */
    private fun confirmSendMailOnSync(sync: ImmediateCalendarSync) {
        CalendarInviteMailUtil.showSendMailConfirmDialog(
            weakReferenceActivity = WeakReference(activity),
            action = sync.action,
            applyPolicy = sync.applyPolicy,
            recipients = sync.getRecipients()
        ) { isSendMail ->
            viewModel.dispatch(CalendarEventIntent.SubmitSync(sync, isSendMail))
        }
    }

    /**
     * The same string serves as the picker's own tag and its fragment tag, and onPickDate matches
     * on it; renaming one side without the other makes the picked value be ignored.
     */
    private fun onClickStartDate() {
        DatePickerFragment.newInstance(
            "start_date",
            viewModel.uiState.value.startDateTime.toDate(),
            null,
            null
        ).showWithCheck(childFragmentManager, "start_date")
    }

    private fun onClickEndDate() {
        DatePickerFragment.newInstance(
            "end_date",
            viewModel.uiState.value.endDateTime.toDate(),
            null,
            null
        ).showWithCheck(childFragmentManager, "end_date")
    }

    /**
     * Opens the picker at the current start hour and minute, tagged "start_time" for onPickTime.
     */
    private fun onClickStartTime() {
        val startDateTime = viewModel.uiState.value.startDateTime
        TimePickerFragment.newInstance(
            "start_time",
            startDateTime.hour,
            startDateTime.minute
        ).showWithCheck(childFragmentManager, "start_time")
    }

    private fun onClickEndTime() {
        val endDateTime = viewModel.uiState.value.endDateTime
        TimePickerFragment.newInstance(
            "end_time",
            endDateTime.hour,
            endDateTime.minute
        ).showWithCheck(childFragmentManager, "end_time")
    }

    /**
     * Only the date part is dispatched; how it combines with the existing time is left to the view
     * model. Tags other than the two known ones are ignored.
     */
    override fun onPickDate(tag: String, date: Date) {
        when (tag) {
            "start_date" -> viewModel.dispatch(CalendarEventIntent.EditDate(isStartDate = true, date.toLocalDate()))
            "end_date" -> viewModel.dispatch(CalendarEventIntent.EditDate(isStartDate = false, date.toLocalDate()))
        }
    }

    /**
     * LocalTime.of throws DateTimeException outside hours 0–23 and minutes 0–59. A pick of 14 and
     * 30 becomes 14:30, dispatched as the start or end time according to the tag.
     */
    override fun onPickTime(tag: String, hourOfDay: Int, minute: Int) {
        when (tag) {
            "start_time" -> viewModel.dispatch(CalendarEventIntent.EditTime(isStartTime = true, LocalTime.of(hourOfDay, minute)))
            "end_time" -> viewModel.dispatch(CalendarEventIntent.EditTime(isStartTime = false, LocalTime.of(hourOfDay, minute)))
        }
    }

    private fun onClickTimeZoneId() {
        ChooseCalendarTimeZoneFragment().showWithCheck(childFragmentManager, FRAGMENT_TAG_CHOOSE_TIMEZONE)
    }

    /**
     * Builds the repeat choices: sortedBy puts UNKNOWN first because false sorts before true, and
     * the sort is stable, so the other types keep their enum order; the custom label is appended
     * last. Example: with types [A, UNKNOWN, B] the items are UNKNOWN, A, B, custom, and
     * customTypeIndex is 3.
     */
    private fun showSelectRepeatTypeDialog(weekStart: DayOfWeek) {
        val context = context ?: return
        val startDate = viewModel.uiState.value.startDateTime
        val repeatSetting = viewModel.uiState.value.repeatSetting

        val repeatTypeList = CalendarEventRepeatSetting.Type.values().sortedBy { it != CalendarEventRepeatSetting.Type.UNKNOWN }
        val items = mutableListOf<CharSequence>()
        items.addAll(repeatTypeList.map { it.toOptionDescription() })
        items.add(getString(R.string.str_custom))

        val customTypeIndex = items.lastIndex
        val isCustomType = with(CalendarEventRepeatSetting) { repeatSetting.isEditCustomType(startDate) }
        val selectIndex = if (isCustomType) {
            customTypeIndex
        } else {
            // indexOf gives -1 when the current type is not in the list, which leaves no item
            // preselected.
            repeatTypeList.indexOf(repeatSetting.type)
        }
        AlertUtil.provideBuilder(context)
            .setTitle(R.string.repeat_setting)
            .setSingleChoiceItems(items.toTypedArray(), selectIndex) { dialog, index ->
                when (index) {
                    // The custom branch is tested first, so choosing custom opens the custom
                    // editor even when custom is already selected. Re-choosing any other selected
                    // item only closes the dialog.
                    customTypeIndex -> {
                        viewModel.dispatch(CalendarEventIntent.ClickRepeatCustomSetting)
                        dialog.dismiss()
                    }
                    selectIndex -> dialog.dismiss()
                    else -> {
                        val type = repeatTypeList[index]
                        // Choosing UNKNOWN resets to a default setting; any other type starts from
                        // a fresh template, not from the previous setting.
                        val newSetting = if (type == CalendarEventRepeatSetting.Type.UNKNOWN) {
                            CalendarEventRepeatSetting()
                        } else {
                            getNewTypeRepeatSetting(type, weekStart)
                        }
                        viewModel.dispatch(CalendarEventIntent.EditRepeatSettings(newSetting))
                        dialog.dismiss()
                    }
                }
            }
            .show()
    }

    /**
     * Every new type starts with an end of NEVER and an interval of 1. Weekly uses the given first
     * day of the week and repeats on the start date's weekday; monthly repeats by day of month.
     * Example: a start on a Wednesday with weekStart Monday gives weekdayRaw holding Wednesday's
     * value and weekStartDayRaw holding Monday's.
     */
    private fun getNewTypeRepeatSetting(selectedType: CalendarEventRepeatSetting.Type, weekStart: DayOfWeek): CalendarEventRepeatSetting {
        val uiState = viewModel.uiState.value
        val endSetting =
            CalendarEventRepeatSetting.End(
                typeRaw = CalendarEventRepeatSetting.End.EndType.NEVER.value
            )
        val typeSetting =
            when (selectedType) {
                CalendarEventRepeatSetting.Type.WEEK ->
                    CalendarEventRepeatSetting(
                        weekStartDayRaw = CalendarEventRepeatSetting.Weekday.fromDayOfWeek(weekStart).value,
                        weekdayRaw = listOf(
                            CalendarEventRepeatSetting.Weekday.fromDayOfWeek(uiState.startDateTime.dayOfWeek).value
                        )
                    )
                CalendarEventRepeatSetting.Type.MONTH ->
                    CalendarEventRepeatSetting(
                        monthOptionRaw = CalendarEventRepeatSetting.MonthOption.DAY_OF_MONTH.value
                    )
                else -> CalendarEventRepeatSetting()
            }
        // copy keeps the type-specific fields from the template and overwrites only the type,
        // interval and end.
        return typeSetting.copy(typeRaw = selectedType.value, interval = 1L, end = endSetting)
    }

    /**
     * Shows the calendars with colour dots and marks the current one; choosing an entry dispatches
     * that calendar and closes the dialog.
     */
    private fun showSelectCalendarDialog(calendarList: List<CalendarItem>) {
        val context = context ?: return
        val itemsToShow = calendarList.map {
            getStringWithColorDot(it.color, it.displayName)
        }.toTypedArray()

        val calendar = viewModel.uiState.value.calendar
        // indexOf relies on CalendarItem equality; when the current calendar is not found, -1
        // becomes 0 and the first entry is preselected.
        val currentCalendarIndex = calendarList.indexOf(calendar).coerceAtLeast(0)

        AlertUtil.provideBuilder(context)
            .setTitle(R.string.calendar)
            .setSingleChoiceItems(itemsToShow, currentCalendarIndex) { dialog, index ->
                viewModel.dispatch(CalendarEventIntent.EditCalendar(calendarList[index]))
                dialog.dismiss()
            }
            .show()
    }

    private fun showSelectEventColorDialog(eventColorList: List<Pair<String, String>>) {
        val context = context ?: return
        val itemsToShow = eventColorList.map {
            getStringWithColorDot(it.first, it.second)
        }.toTypedArray()

        val (currentEventColor, _) = viewModel.uiState.value.eventColorInfo
        // Matched by colour key only; when no key matches, the first entry is preselected.
        val currentEventColorIndex = eventColorList.indexOfFirst { it.first == currentEventColor }.coerceAtLeast(0)

        AlertUtil.provideBuilder(context)
            .setTitle(R.string.event_color)
            .setSingleChoiceItems(itemsToShow, currentEventColorIndex) { dialog, index ->
                viewModel.dispatch(CalendarEventIntent.EditEventColor(eventColorList[index]))
                dialog.dismiss()
            }
            .show()
    }

    private fun onClickNotifySetting() {
        ChooseCalendarNotifyFragment().showWithCheck(childFragmentManager, FRAGMENT_TAG_CHOOSE_NOTIFICATION)
    }

    private fun onClickParticipantSetting() {
        ChooseCalendarParticipantFragment().showWithCheck(childFragmentManager, FRAGMENT_TAG_CHOOSE_ATTENDEE)
    }

    /**
     * A null title falls back to the generic error string.
     */
    private fun showErrorDialog(title: Int?, message: String) {
        AlertUtil.showAlert(
            context = activity,
            title = title ?: R.string.error,
            content = message
        )
    }

    /**
     * Skipping identical text keeps a programmatic update from re-firing the TextWatchers and
     * moving the cursor while the user types. When the text does differ, the watcher dispatches it
     * back once, and the next emission equals the field, which ends the round trip;
     * setTextKeepState keeps the cursor position.
     */
    private fun setTextToEditText(editText: EditText, text: String) {
        val currentText = editText.text.toString()
        if (text != currentText) {
            editText.setTextKeepState(text)
        }
    }

    /**
     * Only the focused field loses focus and has its keyboard hidden, so clicks made while no
     * field is focused leave the keyboard state untouched.
     */
    private fun clearEditTextFocus() {
        viewBinding.apply {
            if (etSummary.isFocused) {
                etSummary.clearFocus()
                WidgetUtil.hideKeyboard(etSummary)
            }
            if (etLocation.isFocused) {
                etLocation.clearFocus()
                WidgetUtil.hideKeyboard(etLocation)
            }
            if (etDescription.isFocused) {
                etDescription.clearFocus()
                WidgetUtil.hideKeyboard(etDescription)
            }
        }
    }
}
