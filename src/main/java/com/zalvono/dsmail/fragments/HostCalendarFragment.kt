/*
 * Hosts the calendar screen: a toolbar, a collapsible month grid inside a MotionLayout, and a
 * child container whose root fragment (day, agenda or month) follows the display mode held in the
 * activity-scoped drawer view model. Once the view exists, five collectors run while the view is
 * at least STARTED. They copy drawer state (visible calendars, display mode) and event state
 * (current date, event list changes, dates with events) into the month grid, the toolbar and the
 * child fragments. Child fragments call back through the provider interface: they navigate with
 * FragmentNavigator and report created, changed or removed events through the callback, which
 * refreshes events, search results and the open detail dialog. Listeners and observers registered
 * in onViewCreated are removed again in onDestroyView, before the binding is cleared.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.VectorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.PreferenceManager
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentHostCalendarBinding
import com.zalvono.dsmail.ext.setDate
import com.zalvono.dsmail.ext.setupWeekStart
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.fragments.controller.CalendarViewNavigation
import com.zalvono.dsmail.fragments.controller.HostCalendarViewCallback
import com.zalvono.dsmail.fragments.controller.HostCalendarViewComponentProvider
import com.zalvono.dsmail.model.calendar.CalendarPluginUtils
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.data.CalendarColorMap
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.util.MailInsetsHelper
import com.zalvono.dsmail.util.PermissionUtilities
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode
import com.zalvono.dsmail.viewmodel.CalendarDisplayState
import com.zalvono.dsmail.viewmodel.CalendarDrawerIntent
import com.zalvono.dsmail.viewmodel.CalendarDrawerViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventEditViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventsIntent
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent
import com.zalvono.dsmail.viewmodel.CalendarEventsViewModel
import com.zalvono.dsmail.widget.span.CenteredImageSpan
import com.zalvono.sylibx.passcode.PassCodeObserver
import java.lang.ref.WeakReference
import java.time.LocalDate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class HostCalendarFragment :
    HostFragment(),
    HostCalendarViewComponentProvider {

    companion object {
        /**
         * getFragment writes this key, and onViewCreated reads it once and then clears the
         * arguments.
         */
        private const val FRAGMENT_ARGUMENT_KEY_INIT_DATE = "init_date"
        private const val FRAGMENT_TAG_CALENDAR_DAY_VIEW = "CALENDAR_DAY_VIEW"
        private const val FRAGMENT_TAG_CALENDAR_MONTH_VIEW = "CALENDAR_MONTH_VIEW"
        private const val FRAGMENT_TAG_CALENDAR_AGENDA_VIEW = "CALENDAR_AGENDA_VIEW"
        private const val FRAGMENT_TAG_CALENDAR_DETAIL = "CALENDAR_DETAIL"
        /**
         * Child dialogs and root fragments are found again through these tags with
         * findFragmentByTag; of these tags, only the edit tag is public.
         */
        const val FRAGMENT_TAG_CALENDAR_EDIT = "CALENDAR_EDIT"
        private const val FRAGMENT_TAG_CALENDAR_EVENT_SEARCH = "CALENDAR_EVENT_SEARCH"

        @JvmStatic
        fun getFragment(initDate: LocalDate?): HostCalendarFragment {
            val bundle = Bundle()
            // A null date falls back to today at creation time, so the bundle always holds a
            // LocalDate.
            bundle.putSerializable(FRAGMENT_ARGUMENT_KEY_INIT_DATE, initDate ?: LocalDate.now())
            return HostCalendarFragment().also {
                it.arguments = bundle
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; reading viewBinding outside that
     * window makes requireNotNull throw IllegalArgumentException.
     */
    private var _viewBinding: FragmentHostCalendarBinding? = null
    private val viewBinding get() = requireNotNull(_viewBinding)

    /**
     * Lazy, so the activity-scoped drawerViewModel is resolved on first use, once the fragment is
     * attached. The single instance serves the toolbar, the FAB, the collectors and the weak
     * reference handed to children, and this strong field keeps that reference alive for as long
     * as the fragment lives.
     */
    private val fragmentNavigator: FragmentNavigator by lazy {
        FragmentNavigator(childFragmentManager, drawerViewModel)
    }

    /**
     * Each event callback ends with a refresh that reads local data only when the database was
     * updated and the event does not repeat. A saved single event gives
     * refreshCalendarEvent(true); a repeating one, or one not yet in the database, gives false.
     */
    private val mHostCalendarViewCallback = object : HostCalendarViewCallback {
        override fun onEventCreated(calendarEvent: CalendarEvent, isDbUpdated: Boolean) {
            showSnackbarMessageIfNeeded(calendarEvent, true)
            refreshCalendarEvent(isDbUpdated && !calendarEvent.isRepeatEvent)
            setCalendarAsShow(calendarEvent)
        }

        override fun onEventChanged(calendarEvent: CalendarEvent, isDbUpdated: Boolean) {
            // The open detail dialog is reset to the changed event before search results and the
            // event list are refreshed.
            resetDetailFragmentEventIfNeeded(calendarEvent)
            refreshSearchResultFragmentIfNeeded(calendarEvent, isDbUpdated)
            showSnackbarMessageIfNeeded(calendarEvent, false)
            refreshCalendarEvent(isDbUpdated && !calendarEvent.isRepeatEvent)
            setCalendarAsShow(calendarEvent)
        }

        override fun onEventRemoved(calendarEvent: CalendarEvent, isDbUpdated: Boolean) {
            refreshSearchResultFragmentIfNeeded(calendarEvent, isDbUpdated)
            refreshCalendarEvent(isDbUpdated && !calendarEvent.isRepeatEvent)
        }

        override fun confirmSendInviteMail(inviteMailInfo: CalendarInviteMailUtil.InviteMailInfo, participantMailMap: Map<CalendarEventParticipant, String>) {
            // The activity is wrapped weakly and may already be null when the fragment is
            // detached.
            CalendarInviteMailUtil.sendMailWithDialog(WeakReference(activity), inviteMailInfo, participantMailMap)
        }

        private fun showSnackbarMessageIfNeeded(calendarEvent: CalendarEvent, isCreateEvent: Boolean) {
            // While an event detail dialog is open, no success message or go-to-date action is
            // handed over.
            if (isDetailShowing()) {
                return
            }

            val snackBarMessageRes = if (isCreateEvent) {
                R.string.calendar_event_create_success
            } else {
                R.string.calendar_event_update_success
            }
            // The action lambda moves the displayed date to the day the event starts, so the month
            // grid and toolbar follow through collectDisplayDate.
            AppStateManager.getInstance().setAsAction(R.string.go_event_date, snackBarMessageRes) {
                val date = calendarEvent.startDateTime.toLocalDate()
                setDisplayDate(date)
            }
        }

        private fun setCalendarAsShow(calendarEvent: CalendarEvent) {
            // The drawer view model is told, by the event's originalCalId, to mark that calendar
            // as shown.
            drawerViewModel.setCalendarAsShow(calendarEvent.originalCalId)
        }
    }

    /**
     * The month grid lives inside the motion layout, so this getter needs a live binding.
     */
    private val monthView: CalendarView
        get() = viewBinding.calendarMotionLayout.monthView

    /**
     * The events view model is scoped to this fragment, while the drawer view model is shared with
     * the activity, so the drawer and this screen see the same display state.
     */
    private val viewModel by viewModels<CalendarEventsViewModel>()
    private val drawerViewModel by activityViewModels<CalendarDrawerViewModel>()

    /**
     * Each lookup returns null when no child with that tag is attached; isDetailShowing and
     * isEditFragmentShowing are built on these lookups.
     */
    private val currentDetailFragment: CalendarEventDetailFragment?
        get() = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_CALENDAR_DETAIL) as? CalendarEventDetailFragment

    private val currentEditFragment: CalendarEventEditFragment?
        get() = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_CALENDAR_EDIT) as? CalendarEventEditFragment

    private val currentSearchFragment: CalendarEventSearchFragment?
        get() = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_CALENDAR_EVENT_SEARCH) as? CalendarEventSearchFragment

    fun isEditFragmentShowing() = currentEditFragment != null

    // In month view, new events start today if the displayed month is the current one, otherwise on the 1st
    private val eventCreateStartDate: LocalDate
        get() = viewModel.uiState.value.let {
            val date = it.currentDate

            if (drawerViewModel.isMonthViewDisplaying()) {
                val today = LocalDate.now()

                // Year and month are both compared. If March is shown while today is in May, the
                // result is March 1; if the current month is shown, the result is today. In day or
                // agenda mode the current date is used as it is.
                if ((today.year != date.year) || (today.monthValue != date.monthValue)) {
                    date.withDayOfMonth(1)
                } else {
                    today
                }
            } else {
                date
            }
        }

    /**
     * Dismisses the detail dialog if one is attached and does nothing otherwise.
     */
    fun resetForNavigation() {
        currentDetailFragment?.dismiss()
    }

    private fun isDetailShowing() = (currentDetailFragment != null)

    private val foregroundObserver = object : PassCodeObserver.AppCallback {
        // On returning to the foreground, a full refresh runs (fetchLocalOnly = false) rather than
        // a local-only one.
        override fun onForeground() = refreshCalendarEvent(false)
    }

    private fun requestAlarmPermissionIfNecessary() {
        // This runs only when CalendarPreferenceUtils reports the first calendar open. It asks for
        // notification permission first, then exact-alarm permission, and both receive the
        // activity, which may be null.
        if (CalendarPreferenceUtils.getIsFirstTimeOpenCalendar()) {
            PermissionUtilities.requestNotificationPermission(
                activity,
                "MailPlusCalendarNotification",
            )
            PermissionUtilities.requestExactAlarmPermission(activity, false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The color map is set up at attach time, so it is ready before any view or child fragment
        // is created.
        CalendarColorMap.setup(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _viewBinding = FragmentHostCalendarBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Function references to the five collectors; each one suspends in collect for as long as
        // it runs, so each needs its own launch below.
        val lifecycleRunnableList = listOf(
            ::collectSelectedCalendarItem,
            ::collectDisplayMode,
            ::collectDisplayDate,
            ::collectEventListChanged,
            ::collectCurrentMonthEventDate
        )
        viewLifecycleOwner.apply {
            lifecycleScope.launch {
                // repeatOnLifecycle cancels all collectors when the view drops below STARTED and
                // launches them again on return, so the UI is not updated while stopped.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    lifecycleRunnableList.forEach { collector ->
                        launch { collector() }
                    }
                }
            }
        }

        // A missing or wrongly typed argument falls back to today.
        val initDate = arguments?.getSerializable(FRAGMENT_ARGUMENT_KEY_INIT_DATE) as? LocalDate
            ?: LocalDate.now()
        // Clearing the arguments means the initial date is applied only once; a later recreation
        // of this view finds no date and starts from today.
        arguments?.clear()

        // The view model date is set before initView scrolls the month grid, so both start on the
        // same day.
        setDisplayDate(initDate)
        initView(view, initDate)
        initPreferenceChangeListener()

        // Each back stack change recomputes FAB visibility.
        childFragmentManager.addOnBackStackChangedListener(backStackChangedListener)

        PassCodeObserver.registerAppCallback(foregroundObserver)

        requestAlarmPermissionIfNecessary()
    }

    fun setDisplayDate(date: LocalDate) {
        viewModel.setDisplayDate(date)
    }

    private fun initView(rootView: View, displayDate: LocalDate) {
        initToolbar()
        initMotionLayout()
        initMonthView(displayDate)

        // MailInsetsHelper supplies applyWindowInsetsOnHostFragment as a member extension, so it
        // is called inside with.
        with(MailInsetsHelper) { rootView.applyWindowInsetsOnHostFragment() }
    }

    private fun initToolbar() {
        viewBinding.calendarToolbar.apply {
            inflateMenu(R.menu.search_general)

            // Tapping the toolbar expands or collapses the month grid, but only in display modes
            // that have a small calendar.
            setOnClickListener {
                if (drawerViewModel.hasSmallCalendar) {
                    toggleMotionLayoutState()
                }
            }

            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_item_search -> {
                        fragmentNavigator.showEventSearchFragment()
                        true
                    }
                    else -> false
                }
            }

            // This matches the icon chosen in collectDisplayMode: with bt_back the tap pops the
            // drawer state; with bt_nav it opens the activity's drawer, if there is one.
            setNavigationOnClickListener {
                if (drawerViewModel.canPopBack) {
                    drawerViewModel.dispatch(CalendarDrawerIntent.PopBack)
                } else {
                    mActivityViewComponentProvider.getDrawerLayout()?.get()?.open()
                }
            }
        }
    }

    private fun initMotionLayout() {
        viewBinding.calendarMotionLayout.apply {
            setTransitionListener(object : MotionLayout.TransitionListener {
                override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) = Unit

                override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) = Unit

                // The title is rebuilt after each transition so that its expand or collapse icon
                // matches the new motion state.
                override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                    updateToolbarTitle()
                }

                override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) = Unit
            })
        }
    }

    private fun initMonthView(displayDate: LocalDate) {
        initMonthViewWeekStart()

        // The initial scroll uses the three-argument overload; later date changes use the
        // five-argument form in collectDisplayDate.
        monthView.scrollToCalendar(
            displayDate.year,
            displayDate.monthValue,
            displayDate.dayOfMonth,
        )

        monthView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            // LocalDate.of accepts months 1–12 only, and calendar.month is passed unchanged. The
            // selection updates the display date and also sends SelectDate to the view model.
            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                val date = LocalDate.of(
                    calendar.year,
                    calendar.month,
                    calendar.day,
                )

                setDisplayDate(date)
                viewModel.dispatch(CalendarEventsIntent.SelectDate(date))
            }

            // Taps outside the grid's range are ignored.
            override fun onCalendarOutOfRange(calendar: Calendar?) = Unit
        })
    }

    private fun initMonthViewWeekStart() {
        setupWeekStart()
    }

    /**
     * Called once at setup and again by the preference listener whenever "week_start" changes.
     */
    private fun setupWeekStart() {
        monthView.setupWeekStart(PreferenceUtilities.getWeekStart())
    }

    private fun toggleMotionLayoutState() {
        viewBinding.calendarMotionLayout.apply {
            // Returns to the start state from any other state, and otherwise moves to the end
            // state.
            if (notMotionLayoutStartState) {
                transitionToStart()
            } else {
                transitionToEnd()
            }
        }
    }

    private val notMotionLayoutStartState: Boolean
        get() = viewBinding.calendarMotionLayout.notStartState

    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly; a lambda
     * registered inline could be collected. Keys other than "week_start" are ignored.
     */
    private val preferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            "week_start" -> setupWeekStart()
        }
    }

    private fun initPreferenceChangeListener() {
        // Without a context, no listener is registered.
        val context = context ?: return

        PreferenceManager.getDefaultSharedPreferences(context).apply {
            registerOnSharedPreferenceChangeListener(preferenceChangeListener)
        }
    }

    private val backStackChangedListener = FragmentManager.OnBackStackChangedListener {
        setupFloatingActionButtonVisibility()
    }

    override fun onDestroyView() {
        // The foreground callback is removed first, so a later onForeground cannot refresh a view
        // that is being torn down.
        PassCodeObserver.unregisterAppCallback(foregroundObserver)

        val context = context ?: return
        PreferenceManager.getDefaultSharedPreferences(context).apply {
            unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        }
        childFragmentManager.removeOnBackStackChangedListener(backStackChangedListener)

        // The binding is dropped before super.onDestroyView, so no view reference outlives the
        // view.
        _viewBinding = null

        super.onDestroyView()
    }

    /**
     * This fragment always reports root level, so setupFloatingActionButtonVisibility always shows
     * the FAB here.
     */
    override fun isAtRootLevel() = true

    override fun invalidateTabAndDrawerLayout() {
        // The tab group is visible only while the calendar plugin is enabled; the drawer is always
        // unlocked on this screen.
        getTabLayoutGroup()?.setVisibleOrGone(CalendarPluginUtils.isCalendarPluginEnabled)
        getDrawerLayout()?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun setupFloatingActionButton() {
        getFloatingActionButton()?.apply {
            imageTintList = this@HostCalendarFragment.context?.getColorStateList(R.color.LC4)
            setImageResource(R.drawable.ic_calendar_fab)
            setOnClickListener {
                // The start date is read at click time, so it reflects the month and mode shown
                // when the FAB is tapped.
                val createStartDate = eventCreateStartDate
                val argument = CalendarEventEditViewModel.createArgument(
                    CalendarEventEditViewModel.getEventCreateStartDateTime(createStartDate)
                )
                fragmentNavigator.showEventEditFragment(argument)
            }

            setupFloatingActionButtonVisibility()
        }
    }

    private fun setupFloatingActionButtonVisibility() {
        getFloatingActionButton()?.apply {
            // With isAtRootLevel fixed to true, every back stack change ends in show().
            if (isAtRootLevel()) {
                show()
            } else {
                hide()
            }
        }
    }

    // HostCalendarViewComponentProvider

    override val calendarViewNavigation: WeakReference<CalendarViewNavigation>
        get() = WeakReference(fragmentNavigator)

    /**
     * Both provider getters build a new WeakReference on each access. Children therefore never
     * hold the navigator or callback strongly, while this fragment's fields keep the targets
     * alive.
     */
    override val hostCalendarViewCallback: WeakReference<HostCalendarViewCallback>
        get() = WeakReference(mHostCalendarViewCallback)

    // end

    override fun handleBack(isFromAppIcon: Boolean): Boolean {
        // Captured before super.handleBack runs. If super does not consume back and the drawer
        // could pop, PopBack is dispatched and back counts as handled.
        val original = drawerViewModel.canPopBack
        return if (super.handleBack(isFromAppIcon)) {
            true
        } else {
            if (original) {
                drawerViewModel.dispatch(CalendarDrawerIntent.PopBack)
                true
            } else {
                false
            }
        }
    }

    /**
     * Passes the originalIds of the calendars marked isShowInCal as a set, so duplicates collapse;
     * when none are shown, an empty set is passed. distinctUntilChanged skips emissions where the
     * list is equal.
     */
    internal suspend fun collectSelectedCalendarItem() {
        drawerViewModel.uiState.map { it.calendarItemList }
            .distinctUntilChanged()
            .collect {
                val ids = it.filter { calendarItem -> calendarItem.isShowInCal }
                    .mapTo(hashSetOf(), CalendarItem::originalId)
                viewModel.refreshEventsByCalendarIds(ids)
            }
    }

    internal suspend fun collectDisplayMode() {
        drawerViewModel.uiState.map { it.displayState }
            .distinctUntilChanged()
            .collect {
                // The root fragment is replaced only if no fragment with the mode's tag is
                // attached, so a repeated mode emission keeps the current instance.
                fragmentNavigator.showRootFragment(it.currentMode)

                val isCanPopBack = it.canPopBack
                // The icon follows canPopBack, which the navigation click handler checks in the
                // same way.
                viewBinding.calendarToolbar.setNavigationIcon(
                    if (isCanPopBack) R.drawable.bt_back else R.drawable.bt_nav
                )

                updateToolbarTitle()

                // Leaving for a mode without a small calendar collapses an expanded grid.
                closeSmallCalendarIfNeeded(it)
            }
    }

    internal suspend fun collectDisplayDate() {
        viewModel.uiState.map { it.currentDate }
            .distinctUntilChanged()
            .collect {
                // Both flags are passed as false; the value comes from the view model, including
                // dates picked in the grid itself.
                monthView.scrollToCalendar(it.year, it.monthValue, it.dayOfMonth, false, false)
                updateToolbarTitle()
            }
    }

    internal suspend fun collectEventListChanged() {
        viewModel.uiState.map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect {
                // Only the first pending UI event is inspected; on EventListChanged an open detail
                // dialog is asked to close if its event no longer exists.
                when (it.firstOrNull()) {
                    is CalendarEventsUiStateEvent.EventListChanged -> {
                        currentDetailFragment?.closeIfEventNotExists()
                    }
                    else -> Unit
                }
            }
    }

    internal suspend fun collectCurrentMonthEventDate() {
        viewModel.uiState.map { it.datesContainsEventInCurrentMonth }
            .distinctUntilChanged()
            .collect {
                // Keys are each Calendar's toString(); setSchemeDate receives the whole map for
                // the current month, so a new emission replaces the marked days.
                val schemeDateMap: MutableMap<String, Calendar> = mutableMapOf()
                it.forEach { localDate ->
                    val calendar = Calendar().setDate(localDate)
                    schemeDateMap[calendar.toString()] = calendar
                }
                monthView.setSchemeDate(schemeDateMap)
            }
    }

    private fun updateToolbarTitle() {
        // The title shows only the month string of the current date, plus an icon in modes with a
        // small calendar.
        val date = viewModel.uiState.value.currentDate
        val text = DateTimeUtilities.getMonthString(date)
        val hasSmallCalendar = drawerViewModel.hasSmallCalendar
        viewBinding.calendarToolbar.title = if (hasSmallCalendar) getImageSpanTitle(text) else text
    }

    private fun getImageSpanTitle(yearMonthTitle: String): CharSequence {
        return context?.let { context ->
            val textColor = ContextCompat.getColor(context, R.color.LC1)
            val porterDuffColorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
            // The collapse icon is shown when the motion layout is away from its start state, and
            // the expand icon when it is at the start.
            val imageResId = if (notMotionLayoutStartState) R.drawable.ic_collapse_s else R.drawable.ic_expand_s
            // If the drawable is not a VectorDrawable, the plain title is used without an icon.
            val imageDrawable = ContextCompat.getDrawable(context, imageResId) as? VectorDrawable
                ?: return yearMonthTitle
            imageDrawable.apply {
                colorFilter = porterDuffColorFilter
            }

            // The tinted vector is rasterised at its intrinsic size because CenteredImageSpan
            // takes a Bitmap.
            val bmp = Bitmap.createBitmap(
                imageDrawable.intrinsicWidth,
                imageDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmp)
            imageDrawable.apply {
                setBounds(0, 0, canvas.width, canvas.height)
            }.draw(canvas)
            val image = CenteredImageSpan(context, bmp)

            // Two spaces are appended and the span covers only the last one, leaving one space
            // between text and icon. For a title of length 5, the string has length 7 and the span
            // covers [6, 7).
            val spannableStringTitle = SpannableString("$yearMonthTitle  ")
            spannableStringTitle.setSpan(image, spannableStringTitle.length - 1, spannableStringTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannableStringTitle
        } ?: yearMonthTitle
    }

    private fun resetDetailFragmentEventIfNeeded(ifCalendarDateTimeIdentify: IfCalendarDateTimeIdentify) {
        // Does nothing when no detail dialog is attached.
        currentDetailFragment?.resetEvent(ifCalendarDateTimeIdentify)
    }

    private fun closeSmallCalendarIfNeeded(displayState: CalendarDisplayState) {
        // In modes that keep the small calendar, its expanded or collapsed state is left alone.
        if (displayState.hasSmallCalendar) {
            return
        }

        if (notMotionLayoutStartState) {
            viewBinding.calendarMotionLayout.transitionToStart()
        }
    }

    private fun refreshSearchResultFragmentIfNeeded(calendarEvent: CalendarEvent, isDbUpdated: Boolean) {
        // This is the same rule as refreshCalendarEvent: the search reads local data only for a
        // database-updated, non-repeating event.
        val refreshFromLocalOnly = if (isDbUpdated) {
            !calendarEvent.isRepeatEvent
        } else {
            false
        }

        // Does nothing when the search dialog is not attached.
        currentSearchFragment?.refreshResultFragment(refreshFromLocalOnly)
    }

    fun refreshCalendarEvent(fetchLocalOnly: Boolean) {
        viewModel.refresh(fetchLocalOnly = fetchLocalOnly)
    }

    /**
     * Reselecting the calendar tab first unwinds drawer navigation; only at the bottom does it
     * jump to today.
     */
    fun handleCalendarTabReselected() {
        if (drawerViewModel.canPopBack) {
            drawerViewModel.dispatch(CalendarDrawerIntent.PopBack)
        } else {
            viewModel.dispatch(CalendarEventsIntent.SelectToday)
        }
    }

    fun openEvent(calendarEvent: CalendarEvent) {
        // Navigation to the event is left to the view model, which reacts to the intent.
        viewModel.dispatch(CalendarEventsIntent.NavigateToEvent(calendarEvent))
    }

    /**
     * Works on the child fragment manager; dialogs go through showWithCheck with fixed tags, and
     * root views replace R.id.container_primary.
     */
    class FragmentNavigator(
        private val fragmentManager: FragmentManager,
        private val drawerViewModel: CalendarDrawerViewModel
    ) : CalendarViewNavigation {
        override fun setDisplayMode(displayMode: CalendarDisplayMode) {
            // A mode change becomes a drawer intent; the displayed root fragment then follows
            // through collectDisplayMode.
            drawerViewModel.dispatch(CalendarDrawerIntent.SetDisplayMode(displayMode, true))
        }

        override fun showEventEditFragment(argument: Bundle) {
            CalendarEventEditFragment().apply {
                arguments = argument
            }.showWithCheck(fragmentManager, FRAGMENT_TAG_CALENDAR_EDIT)
        }

        override fun showEventDetailFragment(argument: Bundle) {
            CalendarEventDetailFragment().apply {
                arguments = argument
            }.showWithCheck(fragmentManager, FRAGMENT_TAG_CALENDAR_DETAIL)
        }

        override fun showEventSearchFragment() {
            CalendarEventSearchFragment().showWithCheck(fragmentManager, FRAGMENT_TAG_CALENDAR_EVENT_SEARCH)
        }

        fun showRootFragment(displayMode: CalendarDisplayMode) {
            // The view type is logged on every call, even when the matching fragment is already
            // shown.
            FirebaseEventUtil.logCalendarView(displayMode.calendarViewType)
            when (displayMode) {
                CalendarDisplayMode.DAY_VIEW -> CalendarDayViewFragment().showFragment(FRAGMENT_TAG_CALENDAR_DAY_VIEW)
                CalendarDisplayMode.AGENDA_VIEW -> CalendarAgendaViewFragment().showFragment(FRAGMENT_TAG_CALENDAR_AGENDA_VIEW)
                CalendarDisplayMode.MONTH_VIEW -> CalendarMonthViewFragment().showFragment(FRAGMENT_TAG_CALENDAR_MONTH_VIEW)
                else -> Unit
            }
        }

        private fun Fragment.showFragment(tag: String) {
            // When a fragment with this tag already exists, the newly built instance is discarded
            // without being added. Switching from month to day finds no day tag and replaces the
            // month fragment.
            if (this@FragmentNavigator.fragmentManager.findFragmentByTag(tag) == null) {
                this@FragmentNavigator.fragmentManager.commit {
                    replace(R.id.container_primary, this@showFragment, tag)
                }
            }
        }
    }
}
