/*
 * Shows the calendar side drawer as one RecyclerView list made of an account row, agenda/day/month
 * mode rows, checkable own and shared calendars, and event filters. While the view is at least
 * STARTED, the fragment collects the activity-scoped view model's uiState in four concurrent
 * coroutines. Each coroutine narrows the state to one slice and pushes it into the adapter. Taps
 * in the view holders go back to the view model as dispatched intents, so rows change only when
 * new state flows in. The adapter rebuilds its whole item list on each update and lets ListAdapter
 * diff it against the previous one. One-shot events in the state are handled head first and
 * reported consumed by id.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.IfAdapterViewTypeProvider
import com.zalvono.dsmail.databinding.FragmentCalendarDrawerBinding
import com.zalvono.dsmail.databinding.SlidemenuItemAccountSettingBinding
import com.zalvono.dsmail.databinding.SlidemenuItemCalendarDisplayTypeBinding
import com.zalvono.dsmail.databinding.SlidemenuItemCheckableBinding
import com.zalvono.dsmail.databinding.SlidemenuItemSinglelineTitleBinding
import com.zalvono.dsmail.ext.setVisibleOrInvisible
import com.zalvono.dsmail.model.calendar.data.CalendarColorMap
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.MailInsetsHelper
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode
import com.zalvono.dsmail.viewmodel.CalendarDrawerIntent
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiStateEvent
import com.zalvono.dsmail.viewmodel.CalendarDrawerViewModel
import com.zalvono.dsmail.viewmodel.EventFilterItem
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Lifecycle order matters: onAttach prepares the calendar color map, onCreateView inflates the
 * binding, and onViewCreated attaches the adapter and starts state collection.
 */
class CalendarDrawerFragment : BaseDrawerFragment() {

    companion object {
        /**
         * Milliseconds to wait after a CloseDrawer event before the host is asked to close the
         * drawer.
         */
        private const val CLOSE_DRAWER_DELAY_MS = 50L
    }

    private var _viewBinding: FragmentCalendarDrawerBinding? = null
    /**
     * checkNotNull throws IllegalStateException if the binding is read before onCreateView has set
     * it.
     */
    private val viewBinding: FragmentCalendarDrawerBinding get() = checkNotNull(_viewBinding)

    /**
     * Scoped to the host activity, so this instance is shared with anything else in that activity
     * that asks for the same view model type.
     */
    private val viewModel: CalendarDrawerViewModel by activityViewModels()
    /**
     * Built once per fragment instance on first use, so it outlives view recreation and keeps its
     * submittedList.
     */
    private val adapter: CalendarDrawerAdapter by lazy { CalendarDrawerAdapter(viewModel) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must precede any calendar row bind, because CalendarViewHolder.bindCalendar calls
        // CalendarColorMap.getCalendarColor.
        CalendarColorMap.setup(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        _viewBinding = FragmentCalendarDrawerBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(viewBinding.rvCalendar) {
            adapter = this@CalendarDrawerFragment.adapter
        }

        // Each entry is a suspend function reference that collects uiState until its coroutine is
        // cancelled.
        val jobs = listOf(
            ::collectDisplayMode,
            ::collectCalendarAndEventFilterItemList,
            ::collectAccountState,
            ::collectUiStateEvents
        )

        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            // Children launched here are cancelled when the view drops below STARTED and
            // relaunched when it returns. A relaunch starts a fresh collection, so the current
            // state is delivered to the adapter again.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collector needs its own child coroutine; calling them in sequence would
                // suspend forever in the first collect.
                jobs.forEach { job ->
                    launch { job() }
                }
            }
        }

        with(MailInsetsHelper) { viewBinding.rvCalendar.applyWindowInsetsOnDrawer() }
    }

    /**
     * The mode rows carry no mode in their items (they are singleton objects), so DiffUtil sees no
     * change when the mode switches. A full rebind lets onBindViewHolder re-read the mode and set
     * each row's activated state.
     */
    internal suspend fun collectDisplayMode() {
        viewModel.uiState
            .map { it.displayState.currentMode }
            .distinctUntilChanged()
            .collect {
                adapter.notifyDataSetChanged()
            }
    }

    /**
     * The pair is compared with equals, so the adapter rebuilds only when either list differs from
     * the last emitted pair.
     */
    internal suspend fun collectCalendarAndEventFilterItemList() {
        viewModel.uiState.map { it.calendarItemList to it.eventFilterItemList }
            .distinctUntilChanged()
            .collect { (calendarItemList, eventFilterItemList) ->
                adapter.updateCalendarAndEventFilterItemList(calendarItemList, eventFilterItemList)
            }
    }

    /**
     * The emitted pair is only a trigger. updateAccountSetting reads both flags again from
     * viewModel.uiState.value through getAccountSetting.
     */
    internal suspend fun collectAccountState() {
        viewModel.uiState.map { it.hasOtherUnread to it.hasWarning }
            .distinctUntilChanged()
            .collect {
                adapter.updateAccountSetting()
            }
    }

    /**
     * Only the head of the event list is handled per emission. distinctUntilChanged skips a list
     * equal to the previous one, so the same list is not handled twice within one collection.
     */
    private suspend fun collectUiStateEvents() {
        viewModel.uiState.map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect { events ->
                events.firstOrNull()?.let {
                    consumeEvent(it)
                    // Reports the id right after handling, so the view model can drop the event
                    // from its state.
                    viewModel.eventConsumed(it.id)
                }
            }
    }

    /**
     * mCallbacks comes from BaseDrawerFragment; when it is null, navigation and closing are
     * skipped silently.
     */
    private fun consumeEvent(uiStateEvent: CalendarDrawerUiStateEvent) {
        when (uiStateEvent) {
            is CalendarDrawerUiStateEvent.NavigateAccount -> mCallbacks?.onOpenConnections()
            is CalendarDrawerUiStateEvent.NavigateSetting -> mCallbacks?.onOpenSetting()
            is CalendarDrawerUiStateEvent.CloseDrawer -> {
                // Runs in the view lifecycle scope, so the delayed close is cancelled if the view
                // is destroyed within the 50 ms wait.
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(CLOSE_DRAWER_DELAY_MS)
                    mCallbacks?.onCloseDrawer()
                }
            }
            else -> {}
        }
    }

    /**
     * Asks for fresh state each time the drawer opens, which refreshes the list through the
     * collectors.
     */
    override fun onDrawerOpened(drawerView: View) {
        viewModel.dispatch(CalendarDrawerIntent.GetCurrentState)
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    /**
     * Each subtype's viewType selects its holder in onCreateViewHolder. Calendar and EventFilter
     * share VIEW_TYPE_CHECKABLE, so one holder class binds both and switches on the item's type.
     */
    sealed class CalendarDrawerItem : IfAdapterViewTypeProvider {
        /**
         * Data class equality covers all four fields, so a change in unread or warning state makes
         * areContentsTheSame false and rebinds the row.
         */
        data class AccountSetting(
            val account: String,
            val address: String,
            val unread: Boolean,
            val hasWarningStatus: Boolean
        ) : CalendarDrawerItem() {
            override val viewType: Int = CalendarDrawerAdapter.VIEW_TYPE_ACCOUNT_SETTING
        }

        /**
         * Singletons are equal only to themselves, so these rows never rebind through diffing; the
         * mode is shown via onBindViewHolder instead.
         */
        object DayViewItem : CalendarDrawerItem() {
            override val viewType: Int = CalendarDrawerAdapter.VIEW_TYPE_DAY
        }

        object AgendaItem : CalendarDrawerItem() {
            override val viewType: Int = CalendarDrawerAdapter.VIEW_TYPE_AGENDA
        }

        object MonthItem : CalendarDrawerItem() {
            override val viewType: Int = CalendarDrawerAdapter.VIEW_TYPE_MONTH
        }

        object Divider : CalendarDrawerItem() {
            override val viewType: Int = CalendarDrawerAdapter.VIEW_TYPE_DIVIDER
        }

        data class Calendar(val calendarItem: CalendarItem) : CalendarDrawerItem() {
            override val viewType: Int = CalendarDrawerAdapter.VIEW_TYPE_CHECKABLE
        }

        data class EventFilter(val eventFilterItem: EventFilterItem) : CalendarDrawerItem() {
            override val viewType: Int = CalendarDrawerAdapter.VIEW_TYPE_CHECKABLE
        }

        /**
         * Holds a string resource id, and this id is also the title's identity in
         * ITEM_DIFF_CALLBACK.
         */
        data class Title(@StringRes val title: Int) : CalendarDrawerItem() {
            override val viewType: Int = CalendarDrawerAdapter.VIEW_TYPE_TITLE
        }
    }

    /**
     * Holders that implement HasBindItem receive their item in onBindViewHolder. The mode holders
     * set their icon and title once in init and only get their activated state per bind.
     */
    sealed class CalendarDrawerItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        // region Interface
        fun interface HasBindItem {
            /**
             * Implementations ignore item subtypes they do not render.
             */
            fun bind(item: CalendarDrawerItem)
        }
        // endregion

        data class DayViewHolder(
            val viewBinding: SlidemenuItemCalendarDisplayTypeBinding,
            val viewModelRef: WeakReference<CalendarDrawerViewModel>
        ) : CalendarDrawerItemViewHolder(viewBinding.root) {
            /**
             * Icon, title and click never depend on the bound item, so they are set once when the
             * holder is created. If the view model has been collected, the weak reference yields
             * null and the tap is ignored.
             */
            init {
                viewBinding.root.setOnClickListener {
                    viewModelRef.get()?.dispatch(CalendarDrawerIntent.SetDisplayMode(CalendarDisplayMode.DAY_VIEW))
                }

                viewBinding.run {
                    icon.setImageResource(R.drawable.ic_dayview)
                    title.setText(R.string.item_day)
                }
            }
        }

        data class AgendaViewHolder(
            val viewBinding: SlidemenuItemCalendarDisplayTypeBinding,
            val viewModelRef: WeakReference<CalendarDrawerViewModel>
        ) : CalendarDrawerItemViewHolder(viewBinding.root) {
            /**
             * Same pattern as DayViewHolder, for AGENDA_VIEW.
             */
            init {
                viewBinding.root.setOnClickListener {
                    viewModelRef.get()?.dispatch(CalendarDrawerIntent.SetDisplayMode(CalendarDisplayMode.AGENDA_VIEW))
                }
                viewBinding.run {
                    icon.setImageResource(R.drawable.ic_agenda)
                    title.setText(R.string.item_agenda)
                }
            }
        }

        data class MonthViewHolder(
            val viewBinding: SlidemenuItemCalendarDisplayTypeBinding,
            val viewModelRef: WeakReference<CalendarDrawerViewModel>
        ) : CalendarDrawerItemViewHolder(viewBinding.root) {
            /**
             * Same pattern as DayViewHolder, for MONTH_VIEW.
             */
            init {
                viewBinding.root.setOnClickListener {
                    viewModelRef.get()?.dispatch(CalendarDrawerIntent.SetDisplayMode(CalendarDisplayMode.MONTH_VIEW))
                }
                viewBinding.run {
                    icon.setImageResource(R.drawable.ic_monthview)
                    title.setText(R.string.item_month)
                }
            }
        }

        data class AccountSettingViewHolder(
            val viewBinding: SlidemenuItemAccountSettingBinding,
            val viewModelRef: WeakReference<CalendarDrawerViewModel>
        ) : CalendarDrawerItemViewHolder(viewBinding.root), HasBindItem {
            /**
             * These getters read from the binding on each access rather than caching the views.
             */
            private val icon: SimpleDraweeView get() = viewBinding.ivIcon
            private val unRead: View get() = viewBinding.ivAccountUnread
            private val title: TextView get() = viewBinding.tvItemTitle
            private val subtitle: TextView get() = viewBinding.tvItemSubtitle
            private val status: ImageView get() = viewBinding.ivStatus

            init {
                // The row click opens the account, while the status icon has its own listener that
                // dispatches ClickSetting instead.
                viewBinding.root.setOnClickListener {
                    viewModelRef.get()?.dispatch(CalendarDrawerIntent.ClickAccount)
                }
                status.setOnClickListener {
                    viewModelRef.get()?.dispatch(CalendarDrawerIntent.ClickSetting)
                }
            }

            override fun bind(item: CalendarDrawerItem) {
                if (item is CalendarDrawerItem.AccountSetting) {
                    val color = icon.context.getColor(R.color.current_account_color)
                    // The placeholder is the drawable that ViewUtilities.getNameDrawable returns
                    // for the account name and current_account_color.
                    icon.hierarchy.setPlaceholderImage(ViewUtilities.getNameDrawable(item.account, color))
                    unRead.setVisibleOrInvisible(item.unread)

                    with(title) { text = item.account }
                    with(subtitle) { text = item.address }

                    // This local icon is a drawable resource id and shadows the icon property.
                    // Both branches set the color filter because holders are recycled, so a tint
                    // from an earlier bind would otherwise carry over to the warning bubble.
                    val icon = if (item.hasWarningStatus) {
                        status.clearColorFilter()
                        R.drawable.bt_setting_bubble
                    } else {
                        status.setColorFilter(
                            ContextCompat.getColor(itemView.context, R.color.LC6)
                        )
                        R.drawable.bt_setting
                    }
                    status.setImageResource(icon)
                }
            }
        }

        data class CalendarViewHolder(
            val viewBinding: SlidemenuItemCheckableBinding,
            val viewModelRef: WeakReference<CalendarDrawerViewModel>
        ) : CalendarDrawerItemViewHolder(viewBinding.root), HasBindItem {
            /**
             * Calendar and EventFilter items both reach this holder because they share
             * VIEW_TYPE_CHECKABLE.
             */
            override fun bind(item: CalendarDrawerItem) {
                when (item) {
                    is CalendarDrawerItem.Calendar -> bindCalendar(item)
                    is CalendarDrawerItem.EventFilter -> bindEventFilter(item)
                    else -> {}
                }
            }

            private fun bindCalendar(item: CalendarDrawerItem.Calendar) {
                val calItem = item.calendarItem

                // The listener is replaced on every bind so it captures the item now shown. It
                // sends the negation of that snapshot: a row bound with isShowInCal = true
                // dispatches SetCalendarState(originalId, false). The checkbox itself changes only
                // after new state arrives and the row rebinds.
                viewBinding.root.setOnClickListener {
                    viewModelRef.get()?.dispatch(
                        CalendarDrawerIntent.SetCalendarState(
                            calItem.originalId,
                            !calItem.isShowInCal
                        )
                    )
                }
                with(viewBinding.description) {
                    text = calItem.displayName
                }
                with(viewBinding.checkIndicator) {
                    isChecked = calItem.isShowInCal
                    // Maps the calendar's stored color through CalendarColorMap, which was set up
                    // in onAttach.
                    val newColor = CalendarColorMap.getCalendarColor(calItem.color)
                    buttonTintList = ColorStateList.valueOf(newColor)
                }
            }

            private fun bindEventFilter(item: CalendarDrawerItem.EventFilter) {
                val context = viewBinding.description.context
                val filterItem = item.eventFilterItem
                val filterType = filterItem.eventFilterType

                // Only the filter type is sent, and the view model works out the new applied
                // state. The tint below is the fixed LC6 color, unlike the per-calendar color.
                viewBinding.root.setOnClickListener {
                    viewModelRef.get()?.dispatch(CalendarDrawerIntent.ClickEventFilter(filterType))
                }
                with(viewBinding.description) {
                    setText(filterType.titleRes)
                }
                with(viewBinding.checkIndicator) {
                    isChecked = filterItem.isApply
                    val newColor = ContextCompat.getColor(context, R.color.LC6)
                    buttonTintList = ColorStateList.valueOf(newColor)
                }
            }
        }

        /**
         * Titles take no view model reference because they have no click handling.
         */
        data class TitleViewHolder(
            val viewBinding: SlidemenuItemSinglelineTitleBinding
        ) : CalendarDrawerItemViewHolder(viewBinding.root), HasBindItem {
            override fun bind(item: CalendarDrawerItem) {
                if (item is CalendarDrawerItem.Title) {
                    viewBinding.tvItemTitle.setText(item.title)
                }
            }
        }

        /**
         * Has no binding and no bind step, so onBindViewHolder falls through to its no-op branch.
         */
        class DividerViewHolder(view: View) : CalendarDrawerItemViewHolder(view)
    }

    /**
     * ListAdapter diffs each submitted list against currentList off the main thread and then
     * applies the changes to the RecyclerView.
     */
    class CalendarDrawerAdapter(viewModel: CalendarDrawerViewModel) :
        ListAdapter<CalendarDrawerItem, CalendarDrawerItemViewHolder>(ITEM_DIFF_CALLBACK) {

        companion object {
            /**
             * Each value must be distinct and handled in onCreateViewHolder, which throws for any
             * other value.
             */
            const val VIEW_TYPE_ACCOUNT_SETTING = 0
            const val VIEW_TYPE_DAY = 1
            const val VIEW_TYPE_AGENDA = 2
            const val VIEW_TYPE_MONTH = 3
            const val VIEW_TYPE_DIVIDER = 10
            const val VIEW_TYPE_CHECKABLE = 11
            const val VIEW_TYPE_TITLE = 12

            val ITEM_DIFF_CALLBACK = object : DiffUtil.ItemCallback<CalendarDrawerItem>() {
                // Items must have the same class to match. Title matches by string id, Calendar by
                // originalId, and EventFilter by filter type. Anything else matches on class
                // alone, so the account row, each mode row and both Divider entries count as the
                // same item across lists.
                override fun areItemsTheSame(oldItem: CalendarDrawerItem, newItem: CalendarDrawerItem): Boolean {
                    return if (oldItem.javaClass == newItem.javaClass) {
                        when {
                            oldItem is CalendarDrawerItem.Title && newItem is CalendarDrawerItem.Title -> {
                                oldItem.title == newItem.title
                            }

                            oldItem is CalendarDrawerItem.Calendar && newItem is CalendarDrawerItem.Calendar -> {
                                oldItem.calendarItem.originalId == newItem.calendarItem.originalId
                            }

                            oldItem is CalendarDrawerItem.EventFilter && newItem is CalendarDrawerItem.EventFilter -> {
                                oldItem.eventFilterItem.eventFilterType == newItem.eventFilterItem.eventFilterType
                            }

                            else -> true
                        }
                    } else {
                        false
                    }
                }

                // Data class equality for data subtypes, identity for objects. For example, a
                // Calendar with the same originalId but a flipped isShowInCal is the same item
                // with changed content, so it rebinds in place.
                override fun areContentsTheSame(oldItem: CalendarDrawerItem, newItem: CalendarDrawerItem): Boolean {
                    return oldItem == newItem
                }
            }
        }

        /**
         * One weak reference is shared by this adapter and every holder it creates.
         */
        private val viewModelRef = WeakReference(viewModel)
        // Last list given to submitList; currentList changes only once a submit's diff is done.
        private var submittedList: List<CalendarDrawerItem> = emptyList()

        /**
         * Replaces only the account row and keeps the rest of the list. On an empty list the
         * result is just the account row, which updateCalendarAndEventFilterItemList later reuses.
         */
        fun updateAccountSetting() {
            val newList = ArrayList(submittedList)
            newList.run {
                // If no AccountSetting exists, firstOrNull gives null and remove(null) removes
                // nothing.
                remove(firstOrNull {
                    it is CalendarDrawerItem.AccountSetting
                })
                add(0, getAccountSetting())
            }
            submittedList = newList
            // A new ArrayList is passed each time; ListAdapter ignores a submit of the list
            // instance it already holds.
            submitList(newList)
        }

        /**
         * Builds the full list in this order: account row, Agenda, Day and Month rows, divider,
         * calendars under their headers, divider, event filter title, then the filters in their
         * given order.
         */
        fun updateCalendarAndEventFilterItemList(
            displayItems: List<CalendarItem>,
            eventFilterItemList: List<EventFilterItem>
        ) {
            val items = arrayListOf<CalendarDrawerItem>()
            // Reuses the current account row if there is one, so its values stay those of the last
            // updateAccountSetting; otherwise a fresh row is built.
            submittedList.firstOrNull {
                it is CalendarDrawerItem.AccountSetting
            }?.let {
                items.add(it)
            } ?: items.add(getAccountSetting())

            items.apply {
                add(CalendarDrawerItem.AgendaItem)
                add(CalendarDrawerItem.DayViewItem)
                add(CalendarDrawerItem.MonthItem)
                add(CalendarDrawerItem.Divider)
            }

            // A calendar counts as owned when originalId equals calId. A header goes before the
            // first owned and the first shared entry. For example, [own A, own B, shared C] gives
            // indexes 0 and 2 and the list Title(owned), A, B, Title(shared), C. A kind with no
            // entries gets -1, which matches no index, so no header is added for it.
            val indexInOwnCalendarItem = displayItems.indexOfFirst { it.originalId == it.calId }
            val indexInSharedCalendarItem = displayItems.indexOfFirst { it.originalId != it.calId }

            displayItems.forEachIndexed { index, calendarItem ->
                when (index) {
                    indexInOwnCalendarItem -> {
                        items.add(CalendarDrawerItem.Title(R.string.owned_calendar))
                    }

                    indexInSharedCalendarItem -> {
                        items.add(CalendarDrawerItem.Title(R.string.shared_calendar))
                    }
                }
                items.add(CalendarDrawerItem.Calendar(calendarItem))
            }

            items.apply {
                add(CalendarDrawerItem.Divider)
                add(CalendarDrawerItem.Title(title = R.string.event_filter))
            }

            // An empty filter list still leaves the trailing divider and the event filter title.
            eventFilterItemList.forEach {
                items.add(CalendarDrawerItem.EventFilter(it))
            }
            // Both update methods build from submittedList, so a second update made before the
            // first diff lands still builds on the first one.
            submittedList = items
            submitList(items)
        }

        /**
         * Account and address come from the StatusManager environment, with null read as an empty
         * string. Both flags read false when the view model reference is cleared or has no state.
         */
        private fun getAccountSetting(): CalendarDrawerItem.AccountSetting {
            val environment = StatusManager.getMailWorkEnvironmentInstance()
            val address = environment.address ?: ""
            val account = environment.account ?: ""
            val uiState = viewModelRef.get()?.uiState?.value
            val hasOtherUnreadMail = uiState?.hasOtherUnread ?: false
            val hasServerErrorOrSecurityWarning = uiState?.hasWarning ?: false

            return CalendarDrawerItem.AccountSetting(
                account,
                address,
                hasOtherUnreadMail,
                hasServerErrorOrSecurityWarning
            )
        }

        /**
         * The view type comes from the item itself, so the item classes and onCreateViewHolder
         * must agree on the constants.
         */
        override fun getItemViewType(position: Int): Int = getItem(position).viewType

        /**
         * Each holder that dispatches intents gets the adapter's shared weak view model reference.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarDrawerItemViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)

            return when (viewType) {
                VIEW_TYPE_ACCOUNT_SETTING -> {
                    val binding = SlidemenuItemAccountSettingBinding.inflate(layoutInflater, parent, false)
                    CalendarDrawerItemViewHolder.AccountSettingViewHolder(binding, viewModelRef)
                }

                VIEW_TYPE_DAY -> {
                    val binding = SlidemenuItemCalendarDisplayTypeBinding.inflate(layoutInflater, parent, false)
                    CalendarDrawerItemViewHolder.DayViewHolder(binding, viewModelRef)
                }

                VIEW_TYPE_AGENDA -> {
                    val binding = SlidemenuItemCalendarDisplayTypeBinding.inflate(layoutInflater, parent, false)
                    CalendarDrawerItemViewHolder.AgendaViewHolder(binding, viewModelRef)
                }

                VIEW_TYPE_MONTH -> {
                    val binding = SlidemenuItemCalendarDisplayTypeBinding.inflate(layoutInflater, parent, false)
                    CalendarDrawerItemViewHolder.MonthViewHolder(binding, viewModelRef)
                }

                // The divider is inflated directly from its layout, without a binding class.
                VIEW_TYPE_DIVIDER -> {
                    CalendarDrawerItemViewHolder.DividerViewHolder(
                        layoutInflater.inflate(R.layout.item_divider_over_light, parent, false)
                    )
                }

                VIEW_TYPE_CHECKABLE -> {
                    val binding = SlidemenuItemCheckableBinding.inflate(layoutInflater, parent, false)
                    CalendarDrawerItemViewHolder.CalendarViewHolder(binding, viewModelRef)
                }

                VIEW_TYPE_TITLE -> {
                    val binding = SlidemenuItemSinglelineTitleBinding.inflate(layoutInflater, parent, false)
                    CalendarDrawerItemViewHolder.TitleViewHolder(binding)
                }

                else -> {
                    // Reached only for a view type missing from the branches above.
                    throw IllegalArgumentException("CalendarDrawerAdapter create view holder error: $viewType")
                }
            }
        }

        override fun onBindViewHolder(holder: CalendarDrawerItemViewHolder, position: Int) {
            // HasBindItem is checked first; the mode holders do not implement it, so they reach
            // their own branches. Those branches run on the full rebind triggered by
            // collectDisplayMode.
            when (holder) {
                is CalendarDrawerItemViewHolder.HasBindItem -> {
                    val item = getItem(position)
                    holder.bind(item)
                }
                is CalendarDrawerItemViewHolder.AgendaViewHolder -> {
                    holder.itemView.isActivated = currentDisplayType() == CalendarDisplayMode.AGENDA_VIEW
                }
                is CalendarDrawerItemViewHolder.DayViewHolder -> {
                    holder.itemView.isActivated = currentDisplayType() == CalendarDisplayMode.DAY_VIEW
                }
                is CalendarDrawerItemViewHolder.MonthViewHolder -> {
                    holder.itemView.isActivated = currentDisplayType() == CalendarDisplayMode.MONTH_VIEW
                }
                else -> {
                    /* no-op */
                }
            }
        }

        private fun currentDisplayType(): CalendarDisplayMode {
            // Falls back to AGENDA_VIEW when the view model is gone or its state is missing, so
            // the Agenda row then shows as activated.
            return viewModelRef.get()?.uiState?.value?.displayState?.currentMode ?: CalendarDisplayMode.AGENDA_VIEW
        }
    }
}
