/*
 * Edits an event's repeat rule in a dialog: the type and interval, the weekly days, the monthly
 * option and how the repetition ends. In onCreate it seeds its own view model from the fragment
 * arguments and a snapshot of the parent editor's state. After that, each user action becomes an
 * intent dispatched to that view model. While the view is at least STARTED, five collectors watch
 * slices of the view model state and redraw the matching widgets. One of them also runs one-shot
 * events: closing, asking to discard changes, or handing the finished setting to the parent view
 * model.
 */
package com.zalvono.dsmail.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentCalendarEditRepeatSettingBinding
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.dsmail.ext.getWeekDayString
import com.zalvono.dsmail.ext.getWeekIndexString
import com.zalvono.dsmail.ext.setLayoutSameAsParentIfLargeScreen
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.toCurrentEpochSecond
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.util.WidgetUtil
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.viewmodel.CalendarEditRepeatSettingUiStateEvent
import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingIntent
import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import com.zalvono.dsmail.viewmodel.CalendarEventEditViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class CalendarEventEditRepeatSettingFragment : BaseDialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; outside that window the viewBinding
     * getter throws IllegalStateException.
     */
    private var _viewBinding: FragmentCalendarEditRepeatSettingBinding? = null
    private val viewBinding: FragmentCalendarEditRepeatSettingBinding
        get() = checkNotNull(_viewBinding)

    /**
     * Scoped to the parent fragment, so this is the same instance the parent editor uses;
     * requireParentFragment throws if this dialog is not hosted as a child fragment.
     */
    private val parentViewModel by viewModels<CalendarEventEditViewModel>({ requireParentFragment() })
    /**
     * Scoped to this fragment alone; it holds the draft that the collectors render and the
     * listeners update.
     */
    private val viewModel by viewModels<CalendarEventEditRepeatSettingViewModel>()

    /**
     * Read once, on first access; later parent changes do not reach the three values below.
     */
    private val parentUiState: CalendarEventEditUiState by lazy {
        parentViewModel.uiState.value
    }
    private val parentRepeatSetting: CalendarEventRepeatSetting by lazy {
        parentUiState.repeatSetting
    }
    private val parentTimeZoneId: ZoneId by lazy {
        parentUiState.zoneIdForParse
    }
    /**
     * Used as the minimum for the end-date picker, for the monthly nth-weekday wording and for the
     * summary text.
     */
    private val parentEventStartDateTime: LocalDateTime by lazy {
        parentUiState.startDateTime
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // ADJUST_PAN shifts the window so a focused number field stays above the keyboard
            // instead of resizing the layout.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_ToolbarNoElevation)
        // This is the first access of the lazy parent values, so the snapshot is taken here,
        // before any view exists, and the first state the collectors see already carries those
        // values.
        viewModel.init(arguments, parentRepeatSetting, parentTimeZoneId, parentEventStartDateTime)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentCalendarEditRepeatSettingBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        // Dropping the binding releases the destroyed view hierarchy; the collectors have been
        // cancelled by then because they run under the view lifecycle.
        _viewBinding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLayoutSameAsParentIfLargeScreen()
        initView()
        with(viewLifecycleOwner) {
            // Each collect suspends until cancelled, so every collector gets its own child
            // coroutine; calling them one after another would only ever run the first.
            val collectUiStates = listOf<suspend () -> Unit>(
                ::collectRepeatSetting,
                ::collectEditableInterval,
                ::collectEditableEndDate,
                ::collectEditableEndCount,
                ::collectUiStateEvents,
            )
            lifecycleScope.launch {
                // Cancels the collectors when the view falls below STARTED and relaunches them on
                // the next start, which redraws from the latest state.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    collectUiStates.forEach { collector -> launch { collector() } }
                }
            }
        }
    }

    private fun initView() {
        initToolbarAndMainController()
        initTypeIntervalSetting()
        initMonthSetting()
        initWeekSetting()
        initEndSetting()
    }

    private fun initToolbarAndMainController() {
        with(viewBinding) {
            // Read once from the current state; the toolbar title and the hidden sections do not
            // follow later changes to this flag.
            val isEditEndOnly = viewModel.uiState.value.editEndOnly
            toolbar.title =
                getString(if (isEditEndOnly) R.string.repeat_end_setting else R.string.repeat_custom_setting)
            toolbar.setNavigationOnClickListener {
                // The toolbar close passes true, while the discard-confirm callback in
                // consumeEvent passes false.
                viewModel.dispatch(CalendarEventEditRepeatSettingIntent.ClickClose(true))
            }
            doneButton.setOnClickListener {
                // Validation reads the widgets' text, not the view model state; if it fails, an
                // alert is shown and nothing is dispatched.
                if (isDoneClickable()) {
                    viewModel.dispatch(CalendarEventEditRepeatSettingIntent.ClickDone)
                } else {
                    AlertUtil.showAlert(
                        activity, R.string.error, R.string.warn_input_empty
                    )
                }
            }

            if (isEditEndOnly) {
                mainController.setVisibleOrGone(false)
                repeatDescription.setVisibleOrGone(false)
                calendarRepeatEndSetting.repeatEndTitle.setVisibleOrGone(false)
            }
        }
    }

    /**
     * The interval must be non-empty, and the count is required only when the count button is
     * checked. For example, a blank count with "never" selected still passes.
     */
    private fun isDoneClickable(): Boolean = with(viewBinding) {
        val isIntervalValid = !repeatIntervalEditor.text.isNullOrEmpty()
        val isEndValid = with(calendarRepeatEndSetting) {
            when (endRadioGroup.checkedRadioButtonId) {
                R.id.count -> !countInput.text.isNullOrEmpty()
                else -> true
            }
        }

        return isIntervalValid && isEndValid
    }

    private fun initTypeIntervalSetting() {
        // Returns without attaching any listener when the fragment has no context.
        val context = context ?: return
        with(viewBinding) {
            repeatIntervalEditor.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) = Unit
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                // Every keystroke dispatches the whole text, including an empty string, and
                // parsing is left to the view model.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.dispatch(CalendarEventEditRepeatSettingIntent.EditInterval(s.toString()))
                }
            })

            repeatTypeButton.setOnClickListener { anchor ->
                clearEditTextFocus()
                PopupMenu(context, anchor).apply {
                    menuInflater.inflate(R.menu.calendar_repeat_setting_type, menu)
                    // Menu titles are pluralised by the interval at the moment the popup opens.
                    initMenuTitle(menu)
                    setOnMenuItemClickListener {
                        // An unknown item id still consumes the click but dispatches nothing.
                        val type = when (it.itemId) {
                            R.id.day -> CalendarEventRepeatSetting.Type.DAY
                            R.id.month -> CalendarEventRepeatSetting.Type.MONTH
                            R.id.week -> CalendarEventRepeatSetting.Type.WEEK
                            R.id.year -> CalendarEventRepeatSetting.Type.YEAR
                            else -> return@setOnMenuItemClickListener true
                        }
                        viewModel.dispatch(CalendarEventEditRepeatSettingIntent.SetType(type))
                        true
                    }
                }.show()
            }
        }
    }

    private fun initMenuTitle(menu: Menu) {
        // getQuantityString picks the form by locale rules. In English, an interval of 1 gives the
        // singular and 3 gives the plural form.
        val interval = viewModel.uiState.value.repeatSetting.interval.toInt()
        menu.findItem(R.id.day).title = resources.getQuantityString(R.plurals.repeat_unit_day, interval)
        menu.findItem(R.id.month).title = resources.getQuantityString(R.plurals.repeat_unit_month, interval)
        menu.findItem(R.id.week).title = resources.getQuantityString(R.plurals.repeat_unit_week, interval)
        menu.findItem(R.id.year).title = resources.getQuantityString(R.plurals.repeat_unit_year, interval)
    }

    private fun initMonthSetting() {
        val context = context ?: return
        with(viewBinding.calendarRepeatMonthlySetting) {
            // Built once from the parent start date-time, so it shows that date's week index and
            // weekday even if other settings change.
            sameDayOfWeekDescription.text = context.getReplacedString(
                R.string.repeat_monthly_option_nth_weekday,
                parentEventStartDateTime.getWeekIndexString(context), parentEventStartDateTime.getWeekDayString()
            )

            // RadioGroup also reports changes made by updateRepeatSettingMonth through check, so a
            // redraw that switches buttons dispatches the option it just drew.
            monthRepeatRadioGroup.setOnCheckedChangeListener { _, checkedId ->
                clearEditTextFocus()
                // Any unexpected id falls back to the same day of the month.
                val option = when (checkedId) {
                    R.id.same_day_of_month -> CalendarEventRepeatSetting.MonthOption.DAY_OF_MONTH
                    R.id.same_day_of_week -> CalendarEventRepeatSetting.MonthOption.DAY_OF_WEEK
                    else -> CalendarEventRepeatSetting.MonthOption.DAY_OF_MONTH
                }
                viewModel.dispatch(CalendarEventEditRepeatSettingIntent.SetMonthOption(option))
            }
        }
    }

    private fun initWeekSetting() {
        with(viewBinding.calendarRepeatWeeklySetting) {
            val dayTextViews = listOf(day1, day2, day3, day4, day5, day6, day7)
            val dayIconViews = listOf(checkDay1, checkDay2, checkDay3, checkDay4, checkDay5, checkDay6, checkDay7)
            // With an ordinal of 6, rotating MONDAY..SUNDAY by -6 moves the seventh entry to the
            // front, giving SUNDAY, MONDAY, …, SATURDAY, so day1 shows the first day of the week.
            val days = DayOfWeek.values().toMutableList().apply {
                // Start the list from the configured first day of the week
                Collections.rotate(this, -viewModel.weekStartDay.ordinal)
            }

            dayTextViews.forEachIndexed { index, view ->
                val day = days[index]
                view.text = day.getDisplayName(TextStyle.FULL, Locale.getDefault())
                view.setOnClickListener {
                    clearEditTextFocus()
                    // The toggle is relative to the icon's activated state, which
                    // collectRepeatSetting keeps in line with the state.
                    val isChecked = dayIconViews[index].isActivated

                    val weekday = CalendarEventRepeatSetting.Weekday.fromDayOfWeek(day)
                    // Copies the stored list instead of mutating it; removing the last checked day
                    // dispatches an empty list.
                    val days = viewModel.uiState.value.repeatSetting.weekday
                        .toMutableList()
                    if (!isChecked) {
                        days.add(weekday)
                    } else {
                        days.remove(weekday)
                    }
                    viewModel.dispatch(CalendarEventEditRepeatSettingIntent.SetWeekday(days))
                }
            }
        }
    }

    private fun initEndSetting() {
        val context = context ?: return
        with(viewBinding.calendarRepeatEndSetting) {
            never.setOnClickListener {
                clearEditTextFocus()
                dispatchEndType(CalendarEventRepeatSetting.End.EndType.NEVER)
            }
            date.setOnClickListener {
                clearEditTextFocus()
                dispatchEndType(CalendarEventRepeatSetting.End.EndType.DATE)
            }
            // This only sets the end type; the count field also selects COUNT when it gains focus.
            count.setOnClickListener { dispatchEndType(CalendarEventRepeatSetting.End.EndType.COUNT) }

            dateButton.setOnClickListener {
                clearEditTextFocus()
                showDatePicker(context)
            }

            countInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) = Unit
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.dispatch(CalendarEventEditRepeatSettingIntent.EditEndCount(s.toString()))
                }
            })

            // Focusing the count field selects the COUNT end, so typing a number implies that
            // choice.
            countInput.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    dispatchEndType(CalendarEventRepeatSetting.End.EndType.COUNT)
                }
            }
        }
    }

    private fun showDatePicker(context: Context) {
        val endDate = viewModel.uiState.value.displayEndDate
        // The epoch seconds are scaled to the milliseconds DatePicker expects, for example
        // 1_700_000_000 s becomes 1_700_000_000_000 ms.
        val minTimeInMillis = TimeUnit.SECONDS.toMillis(parentEventStartDateTime.toCurrentEpochSecond())
        DatePickerDialog(
            context, { _, year, month, dayOfMonth ->
                val date = LocalDate.of(year, month + 1, dayOfMonth)
                viewModel.dispatch(CalendarEventEditRepeatSettingIntent.EditEndDate(date))
            }, endDate.year, endDate.monthValue - 1, endDate.dayOfMonth
        ).apply {
            // Dates before the parent event's start cannot be picked.
            datePicker.minDate = minTimeInMillis
        }.show()
    }

    private fun dispatchEndType(endType: CalendarEventRepeatSetting.End.EndType) {
        viewModel.dispatch(CalendarEventEditRepeatSettingIntent.SetEndType(endType))
    }

    /**
     * The end radio is redrawn in every mode. In end-only mode, return@collect skips only the type
     * and frequency redraw for this emission, not the collection.
     */
    internal suspend fun collectRepeatSetting() {
        viewModel.uiState.map { it.repeatSetting }.distinctUntilChanged().collect { repeatSetting ->
            with(viewBinding) {
                updateRepeatSettingEnd(repeatSetting)
                if (viewModel.uiState.value.editEndOnly) {
                    return@collect
                }
                // Converted to Int because the unit description and the plurals take an Int
                // quantity.
                val interval = (repeatSetting.interval.toInt())
                repeatTypeButton.text = repeatSetting.type.toUnitDescription(interval)
                updateFrequencyOption(repeatSetting)
            }
        }
    }

    private fun updateRepeatSettingEnd(repeatSetting: CalendarEventRepeatSetting) {
        viewBinding.calendarRepeatEndSetting.endRadioGroup.check(
            when (repeatSetting.end.endType) {
                CalendarEventRepeatSetting.End.EndType.NEVER -> R.id.never
                CalendarEventRepeatSetting.End.EndType.DATE -> R.id.date
                CalendarEventRepeatSetting.End.EndType.COUNT -> R.id.count
                // View.NO_ID is -1, and check(-1) clears the selection so no end option appears
                // chosen.
                CalendarEventRepeatSetting.End.EndType.UNKNOWN -> View.NO_ID
            }
        )
    }

    private fun updateFrequencyOption(repeatSetting: CalendarEventRepeatSetting) {
        with(viewBinding) {
            repeatDescription.text = with(CalendarEventRepeatSetting) {
                repeatSetting.toSummary(
                    parentEventStartDateTime,
                )
            }

            // Both panels are hidden first and at most one is shown again, so switching to DAY or
            // YEAR leaves neither visible.
            calendarRepeatWeeklySetting.root.setVisibleOrGone(false)
            calendarRepeatMonthlySetting.root.setVisibleOrGone(false)

            when (repeatSetting.type) {
                CalendarEventRepeatSetting.Type.WEEK -> {
                    calendarRepeatWeeklySetting.root.setVisibleOrGone(true)
                    updateRepeatSettingWeek(repeatSetting)
                }
                CalendarEventRepeatSetting.Type.MONTH -> {
                    calendarRepeatMonthlySetting.root.setVisibleOrGone(true)
                    updateRepeatSettingMonth(repeatSetting)
                }
                else -> Unit
            }
        }
    }

    private fun updateRepeatSettingWeek(repeatSetting: CalendarEventRepeatSetting) {
        val days = with(viewBinding.calendarRepeatWeeklySetting) {
            listOf(checkDay1, checkDay2, checkDay3, checkDay4, checkDay5, checkDay6, checkDay7)
        }
        // Rotated by the same amount as the day list in initWeekSetting, so icon i pairs with the
        // same position as day text view i.
        val weekdays = CalendarEventRepeatSetting.Weekday.values().take(days.size).toMutableList().apply {
            // Start the list from the configured first day of the week
            Collections.rotate(this, -viewModel.weekStartDay.ordinal)
        }
        days.forEachIndexed { index, icon ->
            icon.isActivated = repeatSetting.weekday.contains(weekdays[index])
        }
    }

    private fun updateRepeatSettingMonth(repeatSetting: CalendarEventRepeatSetting) {
        viewBinding.calendarRepeatMonthlySetting.monthRepeatRadioGroup.check(
            when (repeatSetting.monthOption) {
                // Any option other than DAY_OF_WEEK selects the same-day-of-month button.
                CalendarEventRepeatSetting.MonthOption.DAY_OF_WEEK -> R.id.same_day_of_week
                else -> R.id.same_day_of_month
            }
        )
    }

    internal suspend fun collectEditableInterval() {
        // setTextKeepState keeps the cursor position. distinctUntilChanged means an unchanged
        // value is not written back into the field.
        viewModel.uiState.map { it.editableInterval }.distinctUntilChanged().collect { interval ->
            viewBinding.repeatIntervalEditor.setTextKeepState(interval)
        }
    }

    internal suspend fun collectEditableEndDate() {
        viewModel.uiState.map { it.displayEndDate }.distinctUntilChanged().collect { date ->
            with(viewBinding) {
                calendarRepeatEndSetting.dateButton.text = DateTimeUtilities.getDateString(date, true)
            }
        }
    }

    internal suspend fun collectEditableEndCount() {
        viewModel.uiState.map { it.editableEndCount }.distinctUntilChanged().collect { count ->
            with(viewBinding) {
                // Skipped when the field already shows the value, so typing does not rewrite the
                // field and re-fire its TextWatcher.
                if (count != calendarRepeatEndSetting.countInput.text.toString()) {
                    calendarRepeatEndSetting.countInput.setTextKeepState(count)
                }
                calendarRepeatEndSetting.occurrence.setText(
                    when {
                        // Empty is tested first so toLong is not reached on an empty string; 0 or 1
                        // uses the singular wording.
                        count.isEmpty() || (count.toLong() <= 1) -> R.string.repeat_one_occurrence
                        else -> R.string.repeat_occurrence
                    }
                )
            }
        }
    }

    internal suspend fun collectUiStateEvents() {
        // Only the head of the list is handled per emission, and its id is reported to
        // eventConsumed after the action has run.
        viewModel.uiState.map { it.uiStateEventList }.distinctUntilChanged().collect { events ->
            events.firstOrNull()?.let { event ->
                consumeEvent(event)
                viewModel.eventConsumed(event.id)
            }
        }
    }

    private fun consumeEvent(uiStateEvent: CalendarEditRepeatSettingUiStateEvent) {
        when (uiStateEvent) {
            is CalendarEditRepeatSettingUiStateEvent.NavigateBack -> dismiss()
            is CalendarEditRepeatSettingUiStateEvent.ShowCloseConfirmDialog -> {
                // Confirming the discard dispatches ClickClose(false), which is the only place
                // that value is sent.
                AlertUtil.showDiscardChangeConfirm(activity) {
                    viewModel.dispatch(CalendarEventEditRepeatSettingIntent.ClickClose(false))
                }
            }
            is CalendarEditRepeatSettingUiStateEvent.UpdateToParent -> {
                // This is the only place the edited setting reaches the parent; the parent
                // snapshot held by this fragment is not refreshed by it.
                parentViewModel.dispatch(CalendarEventIntent.EditRepeatSettings(uiStateEvent.repeatSetting))
            }
        }
    }

    /**
     * Hides the keyboard for whichever number field has focus; the menu, picker and option
     * listeners call it before acting.
     */
    private fun clearEditTextFocus() = with(viewBinding) {
        if (repeatIntervalEditor.isFocused) {
            repeatIntervalEditor.clearFocus()
            WidgetUtil.hideKeyboard(repeatIntervalEditor)
        }

        if (calendarRepeatEndSetting.countInput.isFocused) {
            calendarRepeatEndSetting.countInput.clearFocus()
            WidgetUtil.hideKeyboard(calendarRepeatEndSetting.countInput)
        }
    }
}
