/*
 * Renders a calendar agenda as one flat RecyclerView list of view states: month bars, week bars,
 * event rows, placeholder rows and loading indicators at either end. Callers feed it through the
 * three-argument submitList, which rebuilds the loading indicators from two flags; DiffUtil and
 * the stable IDs both key rows on displayId. Event and placeholder rows share a date column from
 * BaseViewHolder, styled against today's date and the adapter-wide selectedDate, so
 * updateSelectedDate must be called to repaint the affected rows when the selection moves. Click
 * and menu handlers look up the row at the holder's current binding position and pass it to the
 * optional EventListener.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemAgendaDateBinding
import com.zalvono.dsmail.databinding.ItemAgendaDummyBinding
import com.zalvono.dsmail.databinding.ItemAgendaEventBinding
import com.zalvono.dsmail.databinding.ItemAgendaMonthbarBinding
import com.zalvono.dsmail.databinding.ItemAgendaWeekbarBinding
import com.zalvono.dsmail.databinding.ItemLoadingBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.setVisibleOrInvisible
import com.zalvono.dsmail.ext.showStrikeThrough
import com.zalvono.dsmail.model.calendar.CalendarEventUiUtil
import com.zalvono.dsmail.model.calendar.data.CalendarColorMap
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.viewmodel.AgendaCalendarEventViewState
import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import com.zalvono.dsmail.viewmodel.CrossDayEventConfig
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.TextStyle
import java.util.Locale

/**
 * The constructor is private, so instances come only from the companion getters, which fix whether
 * the date column shows a weekday or a month abbreviation.
 */
class CalendarAgendaViewAdapter private constructor(
    private val displayType: DisplayType,
) : ListAdapter<AgendaCalendarEventViewState, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * The date drawn with the highlighted circle in the date column. It starts as the day the
     * adapter was built and changes only through updateSelectedDate.
     */
    private var selectedDate: LocalDate
    /**
     * Until a listener is set, every click, long-press menu action and date-circle tap is silently
     * dropped.
     */
    private var eventListener: EventListener? = null

    init {
        // The IDs come from getItemId, which hashes displayId, the same key DIFF_CALLBACK uses to
        // decide item identity.
        this.setHasStableIds(true)
        selectedDate = LocalDate.now()
    }

    fun setEventListener(listener: EventListener) {
        this.eventListener = listener
    }

    /**
     * Month bars, week bars, placeholder rows and loading indicators do not count; at least one
     * Normal event row is needed.
     */
    fun getHasContent(): Boolean {
        return currentList.any { it is AgendaCalendarEventViewState.Normal }
    }

    /**
     * Only rows on the old or new selected date are rebound, so both the losing and gaining day
     * redraw. For example, moving from the 3rd to the 5th rebinds the rows of those two days and
     * no others. Passing the current date does nothing.
     */
    fun updateSelectedDate(newSelectedDate: LocalDate) {
        val oldSelectedDate = selectedDate
        if (oldSelectedDate == newSelectedDate) {
            return
        }
        // A null from getItemSafely cannot normally occur here because the loop walks
        // currentList's own indices; it is skipped either way.
        currentList.indices.forEach { index ->
            val item = getItemSafely(index) ?: return@forEach
            val itemStartDate = item.startLocalDate
            if (itemStartDate == oldSelectedDate || itemStartDate == newSelectedDate) {
                notifyItemChanged(index)
            }
        }
        selectedDate = newSelectedDate
    }

    /**
     * The work is posted to the RecyclerView, so it runs later on the UI thread against the
     * currentList of that moment, not the list at call time.
     */
    fun scrollToDate(
        recyclerView: RecyclerView,
        date: LocalDate,
        doForce: Boolean,
        findLastMatch: Boolean = false,
    ) {
        recyclerView.post {
            // If the first completely visible row already starts on the date, no scroll is made,
            // even when doForce is true.
            if (isCurrentlyOnDate(recyclerView, date)) {
                return@post
            }
            // With doForce the running scroll or fling is stopped so the jump can happen; without
            // it, any scroll in progress cancels the request.
            if (!isIdle(recyclerView)) {
                if (doForce) {
                    recyclerView.stopScroll()
                } else {
                    return@post
                }
            }
            val currentList = currentList
            var targetIndex = -1
            // Scanning backwards finds the last row of the date. After previous() the iterator's
            // nextIndex() equals the index of the element just returned: in a list of 10 with a
            // match at index 7, previous() returns element 7 and nextIndex() is 7.
            if (findLastMatch) {
                val iterator = currentList.listIterator(currentList.size)
                while (iterator.hasPrevious()) {
                    val item = iterator.previous()
                    if (item.startLocalDate == date) {
                        targetIndex = iterator.nextIndex()
                        break
                    }
                }
            } else {
                for ((index, event) in currentList.withIndex()) {
                    if (event.startLocalDate == date) {
                        targetIndex = index
                        break
                    }
                }
            }
            // targetIndex stays -1 when no row starts on the date, and then nothing scrolls.
            if (!targetIndex.isValidPosition()) {
                return@post
            }
            // Only a LinearLayoutManager is handled; offset 0 aligns the target row's top with the
            // list's top edge.
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return@post
            layoutManager.scrollToPositionWithOffset(targetIndex, 0)
        }
    }

    /**
     * Reports whether the first completely visible row starts on the given date.
     */
    private fun isCurrentlyOnDate(
        recyclerView: RecyclerView,
        date: LocalDate,
    ): Boolean {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return false
        // This is NO_POSITION (-1) when no row is fully visible; getOrNull then yields null and
        // the comparison is false.
        val firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        val firstVisibleItem = currentList.getOrNull(firstVisiblePosition)
        return firstVisibleItem?.startLocalDate == date
    }

    private fun isIdle(recyclerView: RecyclerView) =
        recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE

    /**
     * Valid means inside currentList's indices, so -1 and anything at or past the size are
     * rejected.
     */
    private fun Int.isValidPosition(): Boolean = this in currentList.indices

    /**
     * Guards against positions such as NO_POSITION, which bindingAdapterPosition returns for a
     * holder whose row has been removed.
     */
    fun getItemSafely(position: Int): AgendaCalendarEventViewState? {
        if (!position.isValidPosition()) {
            return null
        }
        return getItem(position)
    }

    /**
     * @return the margin in pixels which should be between this position and the next one position
     */
    fun getBottomMargin(
        context: Context,
        position: Int,
    ): Int {
        if (!position.isValidPosition()) {
            return 0
        }
        // The last row never gets a gap below it.
        if (position == currentList.indices.last) {
            return 0
        }
        // only event-like items get a gap below them
        if (getItemSafely(position) !is AgendaCalendarEventViewState.EventAttribute) {
            return 0
        }
        // Both rows are compared by their start date-time. The same-day test comes first, so any
        // following row that starts on the same day gives 0, even a bar. Otherwise a following
        // month bar gives 0, a week bar gives the larger "with weekbar" gap, and any other row,
        // such as the next day's event, gives the "without weekbar" gap.
        val currentItemStartTime = getItem(position).startLocalDateTime
        val nextItemStartTime = getItem(position + 1).startLocalDateTime
        return when {
            DateTimeUtilities.isSameDay(currentItemStartTime, nextItemStartTime) -> 0
            isMonthBar(position + 1) -> 0
            isWeekBar(position + 1) -> {
                context.resources.getDimensionPixelOffset(R.dimen.item_agenda_item_gap_with_weekbar)
            }

            else -> {
                context.resources.getDimensionPixelOffset(R.dimen.item_agenda_item_gap_without_weekbar)
            }
        }
    }

    private fun isWeekBar(position: Int) = getItemSafely(position) is AgendaCalendarEventViewState.WeekBar

    private fun isMonthBar(position: Int) = getItemSafely(position) is AgendaCalendarEventViewState.MonthBar

    /**
     * Out-of-range positions get NO_ID; otherwise the ID is the hash of displayId widened to Long.
     */
    override fun getItemId(position: Int): Long {
        if (!position.isValidPosition()) {
            return RecyclerView.NO_ID
        }
        return getItem(position).displayId.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        if (!position.isValidPosition()) {
            // Out-of-range positions fall back to the month bar type.
            return ITEM_VIEW_TYPE_MONTH_BAR
        }
        // The else branch covers both loading indicators and any other state type.
        return when (getItem(position)) {
            is AgendaCalendarEventViewState.Dummy -> ITEM_VIEW_TYPE_DUMMY
            is AgendaCalendarEventViewState.Normal -> ITEM_VIEW_TYPE_EVENT
            is AgendaCalendarEventViewState.WeekBar -> ITEM_VIEW_TYPE_WEEK_BAR
            is AgendaCalendarEventViewState.MonthBar -> ITEM_VIEW_TYPE_MONTH_BAR
            else -> ITEM_VIEW_TYPE_LOADING
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Each view type has its own binding and holder; any unmatched type falls back to the
        // loading layout.
        return when (viewType) {
            ITEM_VIEW_TYPE_DUMMY -> {
                val viewBinding = ItemAgendaDummyBinding.inflate(inflater, parent, false)
                DummyViewHolder(viewBinding)
            }

            ITEM_VIEW_TYPE_EVENT -> {
                val viewBinding = ItemAgendaEventBinding.inflate(inflater, parent, false)
                EventViewHolder(viewBinding)
            }

            ITEM_VIEW_TYPE_WEEK_BAR -> {
                val viewBinding = ItemAgendaWeekbarBinding.inflate(inflater, parent, false)
                WeekBarViewHolder(viewBinding)
            }

            ITEM_VIEW_TYPE_MONTH_BAR -> {
                val viewBinding = ItemAgendaMonthbarBinding.inflate(inflater, parent, false)
                MonthBarViewHolder(viewBinding)
            }

            else -> {
                val viewBinding =
                    ItemLoadingBinding.inflate(
                        inflater,
                        parent,
                        false,
                    )
                LoadingViewHolder(viewBinding)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // Placeholder and event rows both bind the shared date column; only event rows get
        // details. Loading rows carry no data to bind.
        when (holder) {
            is DummyViewHolder -> {
                bindEventDate(holder, position)
            }

            is EventViewHolder -> {
                bindEventDate(holder, position)
                bindEventDetail(holder, position)
            }

            is WeekBarViewHolder -> {
                bindWeekBar(holder, position)
            }

            is MonthBarViewHolder -> {
                bindMonthBar(holder, position)
            }

            is LoadingViewHolder -> {
                // do nothing
            }
        }
    }

    /**
     * Incoming loading indicators are removed first, so the two flags alone decide them. For
     * example, [Top, A, B] with isLoadingPrev false and isLoadingNext true becomes [A, B, Bottom].
     * commitCallback is handed to ListAdapter and runs once that list is committed.
     */
    fun submitList(
        list: List<AgendaCalendarEventViewState>,
        isLoadingPrev: Boolean,
        isLoadingNext: Boolean,
        commitCallback: Runnable? = null,
    ) {
        val stateList =
            list
                .filter {
                    it !is AgendaCalendarEventViewState.LoadingTopIndicator &&
                        it !is AgendaCalendarEventViewState.LoadingBottomIndicator
                }
        val stateListWithLoadingIndicator =
            listOfNotNull(
                if (isLoadingPrev) AgendaCalendarEventViewState.LoadingTopIndicator else null,
            ) + stateList +
                listOfNotNull(
                    if (isLoadingNext) AgendaCalendarEventViewState.LoadingBottomIndicator else null,
                )
        super.submitList(stateListWithLoadingIndicator, commitCallback)
    }

    private fun bindEventDate(
        holder: BaseViewHolder,
        position: Int,
    ) {
        // The column's visibility and alpha are set on every bind, before the null check, so a
        // recycled holder never keeps an earlier row's state.
        val agendaDateContainerView = holder.agendaDateBinding.root
        val shouldDisplayEventDate = shouldShowEventDate(position)
        agendaDateContainerView.setVisibleOrInvisible(shouldDisplayEventDate)
        agendaDateContainerView.alpha = 1f

        val item = getItemSafely(position) ?: return
        val itemStartDate = item.startLocalDate

        val day = itemStartDate.dayOfMonth
        val dayOfWeek = itemStartDate.dayOfWeek
        val context = holder.itemView.context
        // Agenda rows show the weekday's short name in the default locale; search results show a
        // month abbreviation instead.
        val topText =
            when (displayType) {
                DisplayType.AGENDA -> dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())
                DisplayType.SEARCH_RESULT -> DateTimeUtilities.getMonthAbbreviation(itemStartDate)
            }
        holder.agendaDateBinding.apply {
            viewAgendaDayOfMonth.text = day.toString()
            viewAgendaTopText.text = topText
        }
        // Today is matched first, so when selectedDate is also today the today styling wins. The
        // selected day gets an LC9 circle, and every other day gets a transparent circle with the
        // lower top margin.
        when (itemStartDate) {
            LocalDate.now() -> {
                holder.topText.setTextColor(ContextCompat.getColor(context, R.color.AC4))
                holder.dayOfMonth.setTextColor(ContextCompat.getColor(context, R.color.LC4))
                bindDateCircle(
                    holder = holder,
                    backgroundColor = ContextCompat.getColor(context, R.color.AC4),
                    topMargin = DATE_CIRCLE_SELECTED_TOP_MARGIN,
                )
            }

            selectedDate -> {
                holder.topText.setTextColor(ContextCompat.getColor(context, R.color.LC1))
                holder.dayOfMonth.setTextColor(ContextCompat.getColor(context, R.color.LC1))
                bindDateCircle(
                    holder = holder,
                    backgroundColor = ContextCompat.getColor(context, R.color.LC9),
                    topMargin = DATE_CIRCLE_SELECTED_TOP_MARGIN,
                )
            }

            else -> {
                holder.topText.setTextColor(ContextCompat.getColor(context, R.color.LC1))
                holder.dayOfMonth.setTextColor(ContextCompat.getColor(context, R.color.LC1))
                bindDateCircle(
                    holder = holder,
                    backgroundColor = Color.TRANSPARENT,
                    topMargin = DATE_CIRCLE_NOT_SELECTED_TOP_MARGIN,
                )
            }
        }
    }

    /**
     * The date appears only on the first event of its day; rows that are not EventAttribute never
     * show it.
     */
    private fun shouldShowEventDate(position: Int): Boolean {
        val item = getItemSafely(position) ?: return false
        return item is AgendaCalendarEventViewState.EventAttribute && item.isFirstEventOfDay
    }

    /**
     * The margin is given in dp and converted to pixels. requestLayout is needed because changing
     * layoutParams in place does not trigger a new layout by itself.
     */
    private fun bindDateCircle(
        holder: BaseViewHolder,
        backgroundColor: Int,
        topMargin: Float,
    ) {
        val dateCircle = holder.dateCircle
        val params = dateCircle.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin =
            ViewUtilities.convertDpToPixel(
                topMargin,
                dateCircle.context,
            ).toInt()
        dateCircle.setBackgroundColor(backgroundColor)
        dateCircle.requestLayout()
    }

    private enum class DisplayType {
        AGENDA,
        SEARCH_RESULT,
    }

    private fun bindEventDetail(
        holder: EventViewHolder,
        position: Int,
    ) {
        // Rows that are not Normal events are left unbound.
        val item = getItemSafely(position) as? AgendaCalendarEventViewState.Normal ?: return
        val calendarEventViewState = item.calendarEventViewState
        bindLayoutBackground(holder, calendarEventViewState.calendarEventTimeInfo.endDateTimeWithCurrentZone)
        bindTitle(holder, calendarEventViewState.summary)
        bindCalendarColor(holder, calendarEventViewState.calendarColor)
        bindEventColor(
            holder = holder,
            eventColor = calendarEventViewState.eventColor,
            calendarColor = calendarEventViewState.calendarColor,
        )
        bindTimeAndLocation(
            holder = holder,
            viewState = calendarEventViewState,
            crossDayEventConfig = getCrossDayEventConfig(position),
        )
        bindEventInvisibleIcon(holder, calendarEventViewState.isVisibleEvent)
        bindInviteStatus(holder, calendarEventViewState.inviteStatus)
    }

    private fun bindLayoutBackground(
        holder: EventViewHolder,
        endDate: LocalDateTime,
    ) {
        // An event is dimmed once the current wall-clock time is past its end in the current zone.
        // The opacity is read as a float from R.dimen.past_opacity through TypedValue; events
        // ending now or later are fully opaque.
        val context = holder.viewBinding.root.context
        val itemAgendaEventContainer = holder.container

        itemAgendaEventContainer.alpha =
            if (LocalDateTime.now() > endDate) {
                val value = TypedValue()
                val resources = context.resources
                resources.getValue(R.dimen.past_opacity, value, true)
                value.float
            } else {
                1f
            }
    }

    private fun bindTitle(
        holder: EventViewHolder,
        title: String,
    ) {
        holder.viewBinding.eventTitle.text = title
    }

    private fun getCrossDayEventConfig(position: Int): CrossDayEventConfig? {
        // Null for any row that is not a Normal event; the time string helper receives that null
        // as given.
        return (getItemSafely(position) as? AgendaCalendarEventViewState.Normal)?.crossDayEventConfig
    }

    private fun bindCalendarColor(
        holder: EventViewHolder,
        calendarColor: String,
    ) {
        // The calendar's colour string is mapped to a colour int and applied as the bar's tint.
        val factor = CalendarColorMap.getCalendarColor(calendarColor)
        holder.viewBinding.calendarBarColor.backgroundTintList = ColorStateList.valueOf(factor)
    }

    private fun bindEventColor(
        holder: EventViewHolder,
        eventColor: String,
        calendarColor: String,
    ) {
        // The event colour swatch is hidden when the event has no colour or the same colour string
        // as its calendar; the match is exact string equality.
        if (eventColor.isEmpty() || eventColor == calendarColor) {
            holder.viewBinding.eventColorContainer.setVisibleOrGone(false)
        } else {
            holder.viewBinding.eventColorContainer.setVisibleOrGone(true)
            val factor = CalendarColorMap.getEventColor(eventColor)
            holder.viewBinding.eventColor.setBackgroundColor(factor)
        }
    }

    private fun bindTimeAndLocation(
        holder: EventViewHolder,
        viewState: CalendarEventViewState,
        crossDayEventConfig: CrossDayEventConfig?,
    ) {
        val eventTimeAndLocation = holder.viewBinding.eventTimeAndLocation
        val timeAndLocation = getTimeAndLocationString(viewState, crossDayEventConfig)
        eventTimeAndLocation.text = timeAndLocation
    }

    private fun getTimeAndLocationString(
        viewState: CalendarEventViewState,
        crossDayEventConfig: CrossDayEventConfig?,
    ): String {
        val eventTimeInfo = viewState.calendarEventTimeInfo
        val timeString =
            CalendarEventUiUtil.getTimeStringForAgenda(eventTimeInfo, crossDayEventConfig)
        val locationName = viewState.locationName
        // An empty location leaves just the time. Otherwise the two are joined with a comma, so a
        // time string "10:00" and location "Room 2" become "10:00, Room 2".
        return locationName
            .takeIf { it.isNotEmpty() }
            ?.let { "$timeString, $locationName" }
            ?: timeString
    }

    private fun bindEventInvisibleIcon(
        holder: EventViewHolder,
        isVisibleEvent: Boolean,
    ) {
        val eventInvisibleIcon = holder.viewBinding.eventInvisibleIcon
        // The icon shows for events that are not visible and is removed for visible ones.
        eventInvisibleIcon.setVisibleOrGone(!isVisibleEvent)
    }

    private fun bindInviteStatus(
        holder: EventViewHolder,
        inviteStatus: CalendarInviteStatus,
    ) {
        val inviteStatusIcon = holder.viewBinding.inviteStatusIcon

        // Unknown and declined statuses show no icon; every other status shows its reply icon.
        if (inviteStatus.isUnknown || inviteStatus.isDeclined) {
            inviteStatusIcon.setVisibleOrGone(false)
        } else {
            inviteStatusIcon.setVisibleOrGone(true)
            inviteStatusIcon.setImageResource(inviteStatus.replyIconResId)
        }

        val eventTitle = holder.viewBinding.eventTitle
        // Strike-through is set on every bind, on or off, so recycled rows do not keep it from a
        // declined event.
        eventTitle.showStrikeThrough(inviteStatus.isDeclined)
    }

    private fun bindWeekBar(
        holder: WeekBarViewHolder,
        position: Int,
    ) {
        val binding = holder.viewBinding
        val item = getItemSafely(position)
        // Rows that are not week bars leave the holder's text unchanged.
        val weekBarViewState = item as? AgendaCalendarEventViewState.WeekBar ?: return
        binding.viewAgendaDayOfWeek.text = weekBarViewState.weekRangeString
    }

    private fun bindMonthBar(
        holder: MonthBarViewHolder,
        position: Int,
    ) {
        val binding = holder.viewBinding
        val item = getItemSafely(position)
        // The month label comes from the row's start date; a null row leaves the text unchanged.
        val startLocalDateTime = item?.startLocalDateTime ?: return
        binding.month.text = DateTimeUtilities.getMonthString(startLocalDateTime.toLocalDate())
    }

    /**
     * A placeholder row's click asks the listener to create an event at that row's start
     * date-time.
     */
    inner class DummyViewHolder(
        val viewBinding: ItemAgendaDummyBinding,
    ) : BaseViewHolder(viewBinding.root, viewBinding.agendaDate) {
        init {
            viewBinding.container.setOnClickListener { onDummyLayoutClick() }
        }

        private fun onDummyLayoutClick() {
            val item = getItemSafely(bindingAdapterPosition) ?: return
            eventListener?.onCreateEvent(item.startLocalDateTime)
        }
    }

    /**
     * A click opens the event's details and a long press opens the action menu; both look up the
     * Normal row at the holder's current position.
     */
    inner class EventViewHolder(
        val viewBinding: ItemAgendaEventBinding,
    ) : BaseViewHolder(viewBinding.root, viewBinding.agendaDate) {
        val container = viewBinding.container

        init {
            container.setOnClickListener { onViewEventDetail() }
            container.setOnLongClickListener {
                showPopupMenu(it)
                true // Mark event as consumed to prevent further calls to onClickListener
            }
        }

        private fun onViewEventDetail() {
            val item = getItemSafely(bindingAdapterPosition) as? AgendaCalendarEventViewState.Normal ?: return
            eventListener?.onViewEventDetail(item.eventDateTimeIdentify)
        }

        /**
         * The menu is inflated again on each long press. Edit shows only for editable events.
         * Delete needs both editable and an UNKNOWN invite status. The visibility item's title
         * reads hide or unhide according to the event's current visibility.
         */
        private fun showPopupMenu(view: View) {
            val item = getItemSafely(bindingAdapterPosition) as? AgendaCalendarEventViewState.Normal ?: return
            val eventViewState = item.calendarEventViewState
            val isEditable = eventViewState.isEditable
            val isUnknownInviteStatus = eventViewState.inviteStatus == CalendarInviteStatus.UNKNOWN
            val isVisibleEvent = eventViewState.isVisibleEvent
            val context = view.context
            val popupMenu = PopupMenu(context, view)
            val menuInflater = MenuInflater(context)
            menuInflater.inflate(R.menu.calendar_agenda_event_action, popupMenu.menu)
            popupMenu.menu.findItem(R.id.action_edit).isVisible = isEditable
            popupMenu.menu.findItem(R.id.action_delete).isVisible = isUnknownInviteStatus && isEditable
            popupMenu.menu.findItem(R.id.action_update_visibility).title =
                if (isVisibleEvent) {
                    context.getString(R.string.calendar_event_hide)
                } else {
                    context.getString(R.string.calendar_event_unhide)
                }
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.action_edit -> onEditEvent()
                    R.id.action_delete -> onDeleteEvent()
                    R.id.action_update_visibility -> onToggleEventVisibility()
                }
                true // Mark event as consumed to prevent further calls onMenuItemClickListener
            }
            popupMenu.show()
        }

        /**
         * Each menu handler looks the row up again when tapped, so a row removed while the menu
         * was open resolves to null and nothing is sent.
         */
        private fun onEditEvent() {
            val item = getItemSafely(bindingAdapterPosition) as? AgendaCalendarEventViewState.Normal ?: return
            eventListener?.onEditEvent(item.eventDateTimeIdentify)
        }

        private fun onDeleteEvent() {
            val item = getItemSafely(bindingAdapterPosition) as? AgendaCalendarEventViewState.Normal ?: return
            eventListener?.onDeleteEvent(item.eventDateTimeIdentify)
        }

        private fun onToggleEventVisibility() {
            val item = getItemSafely(bindingAdapterPosition) as? AgendaCalendarEventViewState.Normal ?: return
            // LONG_PRESS is passed as the entry because this path starts only from the long-press
            // menu.
            eventListener?.onToggleEventVisibility(
                item.eventDateTimeIdentify,
                FireBaseEvent.HideCalendarEventEntry.LONG_PRESS,
            )
        }
    }

    /**
     * Shared base for placeholder and event rows, holding the date column views. Tapping the date
     * circle sends the row's start date to the listener.
     */
    open inner class BaseViewHolder(
        root: View,
        val agendaDateBinding: ItemAgendaDateBinding,
    ) : RecyclerView.ViewHolder(root) {
        val dateCircle = agendaDateBinding.viewDayCircleSelected
        val topText = agendaDateBinding.viewAgendaTopText
        val dayOfMonth = agendaDateBinding.viewAgendaDayOfMonth

        init {
            dateCircle.setOnClickListener {
                onDateCircleClicked()
            }
        }

        private fun onDateCircleClicked() {
            val item = getItemSafely(bindingAdapterPosition) ?: return
            // Nothing is sent when no listener is set or the holder no longer maps to a row.
            val eventListener = eventListener ?: return

            val date = item.startLocalDateTime.toLocalDate()
            eventListener.onDateCircleClicked(date)
        }
    }

    inner class WeekBarViewHolder(
        val viewBinding: ItemAgendaWeekbarBinding,
    ) : RecyclerView.ViewHolder(viewBinding.root)

    inner class MonthBarViewHolder(
        val viewBinding: ItemAgendaMonthbarBinding,
    ) : RecyclerView.ViewHolder(viewBinding.root)

    /**
     * Nested rather than inner, so it holds no adapter reference; it is never bound with data.
     */
    class LoadingViewHolder(
        val viewBinding: ItemLoadingBinding,
    ) : RecyclerView.ViewHolder(viewBinding.root)

    /**
     * Receives every user action from the list. Event actions carry the row's
     * eventDateTimeIdentify; create and date-circle taps carry the row's start date or date-time.
     */
    interface EventListener {
        fun onCreateEvent(localDateTime: LocalDateTime)

        fun onViewEventDetail(dateTimeIdentify: IfCalendarDateTimeIdentify)

        fun onEditEvent(dateTimeIdentify: IfCalendarDateTimeIdentify)

        fun onDeleteEvent(dateTimeIdentify: IfCalendarDateTimeIdentify)

        fun onDateCircleClicked(localDate: LocalDate)

        fun onToggleEventVisibility(
            dateTimeIdentify: IfCalendarDateTimeIdentify,
            entry: FireBaseEvent.HideCalendarEventEntry,
        )
    }

    companion object {
        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder; they only
         * need to be distinct.
         */
        private const val ITEM_VIEW_TYPE_DUMMY = 0
        private const val ITEM_VIEW_TYPE_EVENT = 1
        private const val ITEM_VIEW_TYPE_WEEK_BAR = 2
        private const val ITEM_VIEW_TYPE_MONTH_BAR = 3
        private const val ITEM_VIEW_TYPE_LOADING = 4

        /**
         * Top margins in dp for the date circle: -4 pulls an unselected circle up, and 2 pushes
         * the today or selected circle down.
         */
        private const val DATE_CIRCLE_NOT_SELECTED_TOP_MARGIN = -4f
        private const val DATE_CIRCLE_SELECTED_TOP_MARGIN = 2f

        /**
         * Each read of the getter builds a new adapter with its own list, selection and listener.
         */
        val adapterForSearchResult
            get() = CalendarAgendaViewAdapter(displayType = DisplayType.SEARCH_RESULT)

        val adapterForAgenda
            get() = CalendarAgendaViewAdapter(displayType = DisplayType.AGENDA)

        /**
         * Rows count as the same item when displayId matches and as unchanged when the whole state
         * is equal, so any field change rebinds the row.
         */
        private val DIFF_CALLBACK =
            object : DiffUtil.ItemCallback<AgendaCalendarEventViewState>() {
                override fun areItemsTheSame(
                    oldItem: AgendaCalendarEventViewState,
                    newItem: AgendaCalendarEventViewState,
                ): Boolean = oldItem.displayId == newItem.displayId

                override fun areContentsTheSame(
                    oldItem: AgendaCalendarEventViewState,
                    newItem: AgendaCalendarEventViewState,
                ): Boolean = oldItem == newItem
            }
    }
}
