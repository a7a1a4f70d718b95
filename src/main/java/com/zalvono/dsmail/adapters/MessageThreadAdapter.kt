/*
 * Feeds a RecyclerView with message thread previews taken from ThreadListLoader results. After the
 * threads it adds one more row, which is a loading row while more threads remain and an empty row
 * otherwise. Each thread row shows a contact icon, subject, summary, body preview, labels, star,
 * time and an extra indicator, with swipe buttons on both sides. Those buttons are built from the
 * current DataSourceInfo and the user's saved left and right swipe preferences. Selection is
 * stored in a MultiSelector by position and id, and swapContent carries it over by id when the
 * list is replaced. Preference listeners are registered in onAttachedToRecyclerView and removed in
 * onDetachedFromRecyclerView, so attach must come before detach; clicks, selection changes and
 * chosen actions go out through EventListener.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.bignerdranch.android.multiselector.MultiSelector
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder
import com.zalvono.dsmail.R
import com.zalvono.dsmail.activities.MainActivity
import com.zalvono.dsmail.databinding.ItemEmptyBinding
import com.zalvono.dsmail.databinding.ItemLoadingBinding
import com.zalvono.dsmail.databinding.ItemThreadBinding
import com.zalvono.dsmail.ext.setResOrGone
import com.zalvono.dsmail.ext.setTextColorRes
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.action.ActionHelper
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager
import com.zalvono.dsmail.model.data.ThreadOrderInfo
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.loader.ThreadListLoader
import com.zalvono.dsmail.model.preference.SwipePreferenceUtils
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.sync.MessageSetStarAction
import com.zalvono.dsmail.model.sync.SyncAction
import com.zalvono.dsmail.util.ThreadPreviewHelper
import com.zalvono.dsmail.widget.swipe.SwipeActionInfo
import com.zalvono.dsmail.widget.swipe.SwipeActionLayoutHelper.Direction
import com.zalvono.dsmail.widget.swipe.SwipeActionLayoutHelper.OnActionClickListener
import com.zalvono.dsmail.widget.swipe.ThreadSwipeActionCategory
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionDefault
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionMoveToSwipedDirection
import javax.inject.Inject

/**
 * Injected with the context, lifecycle owner and managers it needs. It also implements
 * EndlessAdapter, whose loading view type and load-more queries are answered from isLoadComplete.
 */
class MessageThreadAdapter @Inject constructor(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val mailboxManager: MailboxManager,
    private val synoContactManager: AbstractSynoContactManager,
) : RecyclerView.Adapter<MessageThreadAdapter.BaseViewHolder>(),
    SwipeableItemAdapter<MessageThreadAdapter.BaseViewHolder>,
    EndlessAdapter {

    /**
     * View types for the thread row and the trailing empty row; the loading row's type comes from
     * EndlessAdapter.
     */
    companion object {
        private const val ITEM_VIEW_TYPE__EMPTY = 1
        private const val ITEM_VIEW_TYPE__NORMAL = 0
    }

    /**
     * Concrete actions a swipe button can run. Several actions share a category: Delete,
     * DeleteForever and DiscardDraft all use the Delete category, and SetRead and SetUnread share
     * ToggleRead. The category decides placement in the swipe layout and the logged event value,
     * while the action supplies the title and icon.
     */
    enum class ThreadAction(
        private val actionCategory: ThreadSwipeActionCategory,
        private val actionNameResId: Int,
        val actionIconResId: Int,
    ) {
        Archive(ThreadSwipeActionCategory.Archive, R.string.action_archive, R.drawable.bt_archive),
        RemoveCurrentLabel(
            ThreadSwipeActionCategory.RemoveCurrentLabel,
            R.string.action_remove_current_label,
            R.drawable.tool_tag_clear
        ),
        Label(ThreadSwipeActionCategory.Label, R.string.action_label, R.drawable.bt_tag),
        Delete(ThreadSwipeActionCategory.Delete, R.string.action_delete, R.drawable.bt_del),
        DeleteForever(ThreadSwipeActionCategory.Delete, R.string.action_delete_forever, R.drawable.bt_del),
        DiscardDraft(ThreadSwipeActionCategory.Delete, R.string.action_discard_draft, R.drawable.bt_del),
        SetRead(ThreadSwipeActionCategory.ToggleRead, R.string.action_read, R.drawable.bt_read),
        SetUnread(ThreadSwipeActionCategory.ToggleRead, R.string.action_unread, R.drawable.bt_unread),
        Move(ThreadSwipeActionCategory.Move, R.string.action_move, R.drawable.bt_move),
        Spam(ThreadSwipeActionCategory.ToggleSpam, R.string.action_spam, R.drawable.bt_junk),
        NotSpam(ThreadSwipeActionCategory.ToggleSpam, R.string.action_not_spam, R.drawable.bt_unspam),
        More(ThreadSwipeActionCategory.More, R.string.action_more, R.drawable.bt_more);

        /**
         * The tag is the action itself, so click handlers recover it from SwipeActionInfo.tag with
         * a cast.
         */
        fun generateSwipeActionInfo(): SwipeActionInfo {
            return SwipeActionInfo(actionNameResId, actionIconResId, actionCategory, tag = this)
        }

        /**
         * More falls into else and maps to Unknown; performAction handles More with a dialog
         * instead, so More never reaches this mapping from there.
         */
        fun toMenuAction(): ActionHelper.Action {
            return when (this) {
                SetRead -> ActionHelper.Action.SetAsRead
                SetUnread -> ActionHelper.Action.SetAsUnRead
                Move -> ActionHelper.Action.MoveToMailbox
                Archive -> ActionHelper.Action.MoveToArchive
                Spam -> ActionHelper.Action.ReportAsSpam
                NotSpam -> ActionHelper.Action.ReportNotSpam
                Delete -> ActionHelper.Action.Delete
                DeleteForever -> ActionHelper.Action.DeleteForever
                DiscardDraft -> ActionHelper.Action.DiscardDraft
                Label -> ActionHelper.Action.ApplyLabel
                RemoveCurrentLabel -> ActionHelper.Action.RemoveCurrentLabel
                else -> ActionHelper.Action.Unknown
            }
        }

        /**
         * Taken from the category, so actions sharing a category, for example Delete and
         * DeleteForever, log the same value.
         */
        val firebaseValue: FireBaseEvent.ThreadActionValue
            get() = actionCategory.actionValue
    }

    /**
     * Callbacks to the hosting screen for taps, selection events and actions applied to threads.
     */
    interface EventListener {
        fun onItemClick(position: Int, boundItem: MessageThreadPreview)
        fun onEnterSelectionMode()
        fun onSelectionChanged()
        fun applyAction(action: ActionHelper.Action, threadList: List<MessageThreadPreview>)
    }

    /**
     * Null until setEventListener is called; every notify helper skips the call while it is null.
     */
    private var eventListener: EventListener? = null

    /**
     * Changed only by setIsViewForSelectionMode. Entering selection from a row only calls
     * onEnterSelectionMode, so the listener is expected to switch this flag.
     */
    var isInSelectionMode: Boolean = false
        private set

    /**
     * Assigned in onAttachedToRecyclerView and read in onDetachedFromRecyclerView; reading it
     * before an attach throws UninitializedPropertyAccessException.
     */
    private lateinit var swipeActionsChangedListener: SharedPreferences.OnSharedPreferenceChangeListener

    /**
     * Positions 0 to size - 1 are threads; position size is the trailing loading or empty row.
     */
    private val threadList = ArrayList<MessageThreadPreview>()
    /**
     * Starts true, so an adapter with no data yet shows the empty row rather than the loading row.
     */
    private var isLoadComplete = true
    private val threadPreviewHelper = ThreadPreviewHelper()
    private val selector: MultiSelector = MultiSelector()

    /**
     * Id and position of the thread highlighted in the two-column layout; -1 means none.
     */
    private var currentActivatedId: Long = -1L
    private var currentActivatedPosition: Int = -1

    /**
     * Preview line count; 2 until setupPreviewLines reads the preference.
     */
    private var lines = 2
    /**
     * Replaced by setDataSource. Swipe actions, label filtering, delete flavour and time display
     * all depend on it.
     */
    private var dataSourceInfo = DataSourceInfo.generateByNone()

    /**
     * Only a change to the "preview_lines" key re-reads the line count; other preference changes
     * are ignored.
     */
    private val linesChangedListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if ("preview_lines" == key) {
            setupPreviewLines()
        }
    }
    /**
     * Categories the user placed on each side, reloaded on every setupSwipeActions.
     */
    private var configLeftActionList: List<ThreadSwipeActionCategory> = ArrayList()
    private var configRightActionList: List<ThreadSwipeActionCategory> = ArrayList()
    /**
     * Categories the current data source allows, in a fixed order. Each row filters and splits
     * this list in setupThreadActionList.
     */
    private val actionList = ArrayList<ThreadSwipeActionCategory>()

    fun setEventListener(listener: EventListener) {
        this.eventListener = listener
    }

    /**
     * Item ids are thread ids, with -1 for the trailing row, so the RecyclerView can match rows
     * across notifyDataSetChanged.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * Reads both preferences before registering listeners, so rows bound after attach already use
     * current values.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        setupPreviewLines()
        setupSwipeActions()

        PreferenceManager.getDefaultSharedPreferences(context)
            .registerOnSharedPreferenceChangeListener(this.linesChangedListener)

        swipeActionsChangedListener =
            SwipePreferenceUtils.registerOnSharedPreferenceChangeListener(context) { setupSwipeActions() }
    }

    /**
     * Unregisters the same listener instances registered on attach.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .unregisterOnSharedPreferenceChangeListener(this.linesChangedListener)

        SwipePreferenceUtils.unregisterOnSharedPreferenceChangeListener(context, swipeActionsChangedListener)
    }

    /**
     * Rebinding every row is needed because bindPreview applies the line count only during
     * binding.
     */
    private fun setupPreviewLines() {
        lines = PreferenceUtilities.getPreviewLines()
        notifyDataSetChanged()
    }

    /**
     * ToggleRead and Label are always offered, and the rest depend on the data source. ToggleSpam
     * is added once when either spam or not-spam is allowed. Categories not placed on a side end
     * up in the More menu in this order, so the order here is the menu order. All rows are rebound
     * so bindAction rebuilds their buttons.
     */
    private fun setupSwipeActions() {
        actionList.clear()

        actionList.add(ThreadSwipeActionCategory.ToggleRead)
        if (dataSourceInfo.isWithActionArchive(mailboxManager)) actionList.add(ThreadSwipeActionCategory.Archive)
        if (dataSourceInfo.isWithActionRemoveCurrentLabel) actionList.add(ThreadSwipeActionCategory.RemoveCurrentLabel)
        if (dataSourceInfo.isWithActionDelete) actionList.add(ThreadSwipeActionCategory.Delete)
        actionList.add(ThreadSwipeActionCategory.Label)
        if (dataSourceInfo.isWithActionMoveToMailbox) actionList.add(ThreadSwipeActionCategory.Move)
        if (dataSourceInfo.isWithActionSpam || dataSourceInfo.isWithActionNotSpam) {
            actionList.add(ThreadSwipeActionCategory.ToggleSpam)
        }

        configLeftActionList = SwipePreferenceUtils.loadLeftActionList(context)
        configRightActionList = SwipePreferenceUtils.loadRightActionList(context)

        notifyDataSetChanged()
    }

    /**
     * Swipe actions depend on the data source, so they are rebuilt whenever it changes.
     */
    fun setDataSource(info: DataSourceInfo) {
        dataSourceInfo = info
        setupSwipeActions()
    }

    fun updateSwipeActions() {
        setupSwipeActions()
    }

    /**
     * Selected ids are captured before clearing because selectedIdList looks items up by position.
     * The load counts as complete once all reported threads are present. With totalCount 120 and
     * 50 threads it is false and a loading row follows them; a null result gives totalCount 0, so
     * it is true.
     */
    @Synchronized
    fun swapContent(result: ThreadListLoader.Result?) {
        val idList = selectedIdList
        threadList.clear()

        val totalCount: Int
        if (result != null) {
            totalCount = result.totalCount
            threadList.addAll(result.threadList)
        } else {
            totalCount = 0
        }
        isLoadComplete = totalCount <= threadList.size

        updateSelection(idList)

        notifyDataSetChanged()
    }

    /**
     * Moves a selection captured by id onto the new positions and drops ids no longer present.
     * With selected ids 7 and 9 and a new list holding 9 at index 0 only, the selection becomes
     * [0]. It does nothing outside selection mode.
     */
    private fun updateSelection(selectedIdList: List<Long>) {
        if (!isInSelectionMode) return

        val idPositionMap = hashMapOf<Long, Int>().apply {
            threadList.forEachIndexed { index, preview -> put(preview.id, index) }
        }

        val newSelectedPositions = selectedIdList
            .filter { idPositionMap.contains(it) }
            .mapNotNull { idPositionMap[it] }

        setSelectedPositionList(newSelectedPositions)
    }

    /**
     * Built from the threads currently held, in list order.
     */
    fun getThreadOrderInfoList(info: DataSourceInfo): Collection<ThreadOrderInfo> {
        return ThreadOrderInfo.convertToOrderInfoList(threadList, info)
    }

    /**
     * Inflates one of three view types; any other type throws IllegalStateException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        var holder: BaseViewHolder? = null
        when (viewType) {
            ITEM_VIEW_TYPE__NORMAL -> holder = ThreadViewHolder(ItemThreadBinding.inflate(layoutInflater, parent, false))
            ITEM_VIEW_TYPE__EMPTY -> holder = EmptyViewHolder(ItemEmptyBinding.inflate(layoutInflater, parent, false).root)
            EndlessAdapter.ITEM_VIEW_TYPE__LOADING -> holder = LoadingViewHolder(ItemLoadingBinding.inflate(layoutInflater, parent, false).root)
            else -> throw IllegalStateException("Check failed.")
        }

        return holder!!
    }

    /**
     * Only thread rows receive data; the loading and empty rows are static, and getItem returns
     * null past the list.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is ThreadViewHolder) {
            val threadPreview = getItem(position) ?: return

            holder.bindData(threadPreview, position)
        }
    }

    /**
     * The trailing row has no thread, so it gets -1.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)?.id ?: -1L
    }

    override fun isWithLoadMore(): Boolean {
        return !isLoadComplete
    }

    override fun isLoadMore(position: Int): Boolean {
        return getItemViewType(position) == EndlessAdapter.ITEM_VIEW_TYPE__LOADING
    }

    /**
     * Always one more than the thread count for the trailing row. With 0 threads there is 1 row,
     * either empty or loading.
     */
    override fun getItemCount(): Int {
        return validItemCount + 1
    }

    private val validItemCount: Int
        get() = threadList.size

    /**
     * Positions at or past the thread count are the trailing row, which is a loading row while
     * more can load and an empty row otherwise.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isLast(position)) if (isWithLoadMore()) EndlessAdapter.ITEM_VIEW_TYPE__LOADING else ITEM_VIEW_TYPE__EMPTY else ITEM_VIEW_TYPE__NORMAL
    }

    private fun isLast(position: Int): Boolean {
        return position >= threadList.size
    }

    // 8194: can swipe both left and right
    override fun onGetSwipeReactionType(holder: BaseViewHolder, position: Int, x: Int, y: Int): Int {
        // Returns 0 instead of the both-directions value while in selection mode, so rows cannot
        // be swiped during selection.
        return if (isInSelectionMode) 0 else 8194
    }

    override fun onSetSwipeBackground(holder: BaseViewHolder, position: Int, type: Int) {
    }

    /**
     * Rebinds every row when a swipe begins.
     */
    override fun onSwipeItemStarted(holder: BaseViewHolder, position: Int) {
        notifyDataSetChanged()
    }

    /**
     * If a thread row's last slide passed the apply threshold, the outermost revealed action runs:
     * a left swipe applies the rightmost button and a right swipe the leftmost; left is checked
     * first. Otherwise a completed left or right swipe leaves the row moved aside to show its
     * buttons, and anything else falls back to the default result.
     */
    override fun onSwipeItem(holder: BaseViewHolder, position: Int, result: Int): SwipeResultAction? {
        if (holder is ThreadViewHolder) {
            if (holder.reachSwipeApplyThreshold(Direction.Left)) return SwipeLeftResultActionApply(holder)
            if (holder.reachSwipeApplyThreshold(Direction.Right)) return SwipeRightResultActionApply(holder)
        }

        when (result) {
            // swiped left or swiped right
            SwipeableItemConstants.RESULT_SWIPED_LEFT, SwipeableItemConstants.RESULT_SWIPED_RIGHT -> {
                return SynoSwipeResultActionMoveToSwipedDirection()
            }

            else -> return SynoSwipeResultActionDefault()
        }
    }

    /**
     * Linear scan returning the first index with the id, or -1 when absent.
     */
    fun getPosition(threadId: Long): Int {
        for ((index, threadPreview) in threadList.withIndex()) {
            if (threadPreview.id == threadId) {
                return index
            }
        }
        return -1
    }

    /**
     * Null for the trailing row or any position outside the list.
     */
    fun getItem(position: Int): MessageThreadPreview? {
        return threadList.getOrNull(position)
    }

    /**
     * Stored with both position and id; for the trailing row the id is -1.
     */
    private fun recordSelectionAt(position: Int, select: Boolean) {
        selector.setSelected(position, getItemId(position), select)
    }

    /**
     * The listener hears of the change before the row is rebound.
     */
    private fun toggleSelectionAt(position: Int) {

        recordSelectionAt(position, !isSelected(position))

        notifyOnSelectionChanged()

        notifyItemChanged(position)
    }

    /**
     * Clearing with nothing selected returns early, so no listener call or rebind happens. Only
     * thread positions are touched, never the trailing row.
     */
    fun setAllSelectionAs(select: Boolean) {
        if (!select && selectedCount == 0) return

        val validItemCount: Int = validItemCount
        for (i in 0 until validItemCount) {
            recordSelectionAt(i, select)
        }

        notifyOnSelectionChanged()

        notifyDataSetChanged()
    }

    /**
     * Replaces the whole selection, then informs the listener and rebinds every row so checked
     * icons and highlights update.
     */
    fun setSelectedPositionList(selectionPositionList: List<Int>) {
        selector.clearSelections()
        for (position in selectionPositionList) {
            recordSelectionAt(position, true)
        }

        notifyOnSelectionChanged()

        notifyDataSetChanged()
    }

    /**
     * Does nothing when nothing is selected, through the early return in setAllSelectionAs.
     */
    fun clearSelection() {
        setAllSelectionAs(false)
    }

    private fun isSelected(position: Int): Boolean {
        return selector.isSelected(position, getItemId(position))
    }

    val selectedCount: Int
        get() = selector.selectedPositions.size

    val selectedPosition: List<Int>
        get() {
            return selector.selectedPositions
        }

    /**
     * Positions with no thread behind them are skipped, so the list can be shorter than
     * selectedCount.
     */
    private val selectedIdList: List<Long>
        get() {
            val result = mutableListOf<Long>()

            for (position in selectedPosition) {
                val item = getItem(position)
                if (item != null) {
                    result.add(item.id)
                }
            }

            return result
        }

    private fun notifyOnItemClick(position: Int, boundItem: MessageThreadPreview) {
        this.eventListener?.onItemClick(position, boundItem)
    }

    private fun notifyOnSelectionChanged() {
        this.eventListener?.onSelectionChanged()
    }

    private fun notifyOnEnterSelectionMode() {
        this.eventListener?.onEnterSelectionMode()
    }


    /**
     * Every row is rebound because the name icon mode, star click and highlight all read this flag
     * during binding.
     */
    fun setIsViewForSelectionMode(isViewForSelectionMode: Boolean) {
        this.isInSelectionMode = isViewForSelectionMode
        notifyDataSetChanged()
    }

    /**
     * One thread row. The front view slides over swipeActionLayout, which holds buttons on each
     * side, and its button lists are rebuilt on each bind.
     */
    inner class ThreadViewHolder(private val itemViewBinding: ItemThreadBinding) : BaseViewHolder(itemViewBinding.root) {

        /**
         * Set in bindData; click and action handlers read it, so they rely on a bind having run.
         */
        lateinit var boundItem: MessageThreadPreview
            private set

        /**
         * Last horizontal slide amount from the swipe library, negative for a leftward slide;
         * reachSwipeApplyThreshold compares it with the button-area ratios.
         */
        private var lastSwipeAmount = 0f

        /**
         * Position given at the last bind; click handlers use it for selection and listener calls.
         */
        private var boundPosition: Int = -1

        /**
         * Per-row split of the adapter's categories: configured left, configured right, and
         * leftovers for the More menu.
         */
        private val leftActionList = ArrayList<ThreadSwipeActionCategory>()
        private val rightActionList = ArrayList<ThreadSwipeActionCategory>()
        private val moreActionList = ArrayList<ThreadSwipeActionCategory>()

        /**
         * False while the front view falls back to a plain background because the
         * status background did not render opaque.
         */
        private var isBackgroundWithStatus = true

        private val swipeActionLayout
            get() = itemViewBinding.swipeActionLayout

        private val front
            get() = itemViewBinding.front.root

        private val frontBinding
            get() = itemViewBinding.front

        private val nameIcon
            get() = itemViewBinding.front.cvName

        private val repliedStatusIndicator
            get() = itemViewBinding.front.ivRepliedStatus

        private val subject
            get() = itemViewBinding.front.tvSubject

        private val unreadIndicator
            get() = itemViewBinding.front.ivUnreadIndicator

        private val summary
            get() = itemViewBinding.front.tvSummary

        private val bodyPreview
            get() = itemViewBinding.front.tvBodyPreview

        private val labelView
            get() = itemViewBinding.front.ltvLabel

        private val starred
            get() = itemViewBinding.front.ivStarred

        private val extraIndicator
            get() = itemViewBinding.front.ivExtraIndicator

        private val arrivalTime
            get() = itemViewBinding.front.tvArrivalTime

        /**
         * Gap between the left and right button groups; its edges bound the swipe thresholds.
         */
        private val middle
            get() = swipeActionLayout.spaceMiddle

        /**
         * Extra pixels the front can slide beyond the button area.
         */
        private var extraSwipeableSize = 0

        /**
         * The hint appears when the subject is empty. If the front cannot render opaque with its
         * status background, it gets a plain colour and bindData keeps retrying the status
         * background.
         */
        init {
            extraSwipeableSize = context.resources.getDimensionPixelOffset(R.dimen.swipe_action_extra_width)

            setupClickListeners()

            subject.hint = "(" + context.getString(R.string.alert_title_no_subject) + ")"

            if (!front.isOpaque) {
                front.background = ContextCompat.getDrawable(context, R.color.LC15)
                isBackgroundWithStatus = false
            }
        }

        /**
         * Tapping the contact icon enters selection mode directly, like a long press on the row.
         */
        private fun setupClickListeners() {
            front.setOnClickListener { onClickFront() }
            front.setOnLongClickListener { onLongClickFront() }
            nameIcon.setOnClickListener { enterSelectionModeAndSelection() }
            starred.setOnClickListener { onClickStar() }
        }

        /**
         * In the two-column layout the tapped row becomes highlighted, and both the old and new
         * highlighted rows are rebound. In one column the highlight is cleared. The listener then
         * receives the tap. In selection mode the tap only toggles this row's selection.
         */
        private fun onClickFront() {
            if (!isInSelectionMode) {
                val originalActivatedPosition = currentActivatedPosition
                if (MainActivity.isTwoColumns) {
                    currentActivatedId = itemId
                    currentActivatedPosition = boundPosition

                    if (currentActivatedPosition >= 0) {
                        notifyItemChanged(currentActivatedPosition)
                    }
                } else {
                    currentActivatedId = -1L
                    currentActivatedPosition = -1
                }

                if (originalActivatedPosition >= 0) {
                    notifyItemChanged(originalActivatedPosition)
                }

                notifyOnItemClick(this.boundPosition, this.boundItem)
            } else {
                toggleSelectionAt(this.boundPosition)
            }
        }

        /**
         * Returns true so the long press is consumed and no click follows it.
         */
        private fun onLongClickFront(): Boolean {
            enterSelectionModeAndSelection()
            return true
        }

        /**
         * The listener is told only when not already selecting; the row's selection is toggled
         * either way.
         */
        private fun enterSelectionModeAndSelection() {
            if (!isInSelectionMode) {
                notifyOnEnterSelectionMode()
            }
            toggleSelectionAt(this.boundPosition)
        }

        /**
         * Outside selection mode the star is flipped through a sync action on the cache manager,
         * and the row is not rebound here. In selection mode the tap toggles selection instead.
         */
        private fun onClickStar() {
            if (!this@MessageThreadAdapter.isInSelectionMode) {
                val toSetAsStar = !boundItem.isStarred
                val action: SyncAction = MessageSetStarAction.generateInstance(boundItem, toSetAsStar)
                StatusManager.getCacheManagerInstance().applySyncAction(action)
            } else {
                toggleSelectionAt(this.boundPosition)
            }
        }

        /**
         * Display mode decides whether the icon shows a recipient or the sender.
         */
        private val isUseRecipient: Boolean
            get() = dataSourceInfo.displayModeForThreadPreview.isToUseRecipients()

        /**
         * While flagged non-opaque, each bind retries the status background and restores the
         * previous one if it still is not opaque. When this row's id is the highlighted id, the
         * stored position is refreshed because positions shift after swapContent. In selection
         * mode the activated state shows selection instead of the highlight.
         */
        fun bindData(thread: MessageThreadPreview, position: Int) {
            this.boundPosition = position
            boundItem = thread

            if (!isBackgroundWithStatus) {
                val bgBak = front.background
                front.background =
                    this@MessageThreadAdapter.context.resources.getDrawable(R.drawable.listitem_background, null)
                isBackgroundWithStatus = front.isOpaque
                if (!isBackgroundWithStatus) {
                    front.background = bgBak
                }
            }

            setUiRepliedStatus(boundItem.repliedStatusIconRes)
            setUiReadStatus(!boundItem.isWithUnread)

            bindNameIcon(position)

            summary.text = getSummary(itemView.context)
            subject.text = boundItem.subject

            bindPreview()
            bindLabel()

            bindStar()
            bindTime()
            bindExtraIndicator()

            bindAction()

            val isActive = currentActivatedId == itemId
            if (isActive) {
                currentActivatedPosition = position
            }
            this.front.isActivated = if (isInSelectionMode) isSelected(position) else isActive
        }

        /**
         * Hides the indicator when setResOrGone receives no usable resource.
         */
        private fun setUiRepliedStatus(repliedStatusIconRes: Int) {
            repliedStatusIndicator.setResOrGone(repliedStatusIconRes)
        }

        /**
         * Unread threads get a bold subject, an unread colour and a visible dot. Scheduled-send
         * lists use one fixed time colour regardless of read state.
         */
        fun setUiReadStatus(isRead: Boolean) {
            if (isRead) {
                subject.setTypeface(null, Typeface.NORMAL)
                subject.setTextColorRes(R.color.subject_normal)
            } else {
                subject.setTypeface(null, Typeface.BOLD)
                subject.setTextColorRes(R.color.subject_unread)
            }

            unreadIndicator setVisibleOrGone !isRead

            if (this@MessageThreadAdapter.dataSourceInfo.isForScheduleSend) {
                arrivalTime.setTextColorRes(R.color.LC105)
            } else {
                arrivalTime.setIsRead(isRead = isRead)
            }
        }

        /**
         * The icon's mode follows selection mode, and its checked state follows this position's
         * selection. The email is set only when a preview message exists.
         */
        private fun bindNameIcon(position: Int) {
            if (isInSelectionMode) {
                nameIcon.setModeAsSelection()
            } else {
                nameIcon.setModeAsNormal()
            }

            getPreviewMessage()?.let { previewMessage: MessageBase ->
                nameIcon.setEmail(getEmail(previewMessage), synoContactManager, lifecycleOwner.lifecycleScope)
            }

            val isSelected = isSelected(position)
            nameIcon.setChecked(isSelected)
        }

        /**
         * The line count depends on whether labels are displayed, so it uses the same filtered
         * label list as bindLabel.
         */
        private fun bindPreview() {
            val previewMessage = getPreviewMessage()

            val displayLabelList: List<Label> = getDisplayLabelList()
            // The label row takes one of the preview lines. For example, lines = 2 with labels
            // shown gives a 1-line body preview; lines = 0 gives none, as without labels.
            val previewLines = if ((displayLabelList.isNotEmpty())) (lines - 1).coerceAtLeast(0) else lines
            bodyPreview.setLines(previewLines)

            previewMessage?.let { bodyPreview.text = it.getBodyPreview() }
        }

        /**
         * The label row is hidden when no labels remain after filtering.
         */
        private fun bindLabel() {
            val result: ArrayList<Label> = getDisplayLabelList()

            val shouldDisplayLabelView = result.isNotEmpty()
            labelView setVisibleOrGone shouldDisplayLabelView
            if (shouldDisplayLabelView) {
                labelView.setLabelList(result)
            }
        }

        /**
         * Works on a copy, so removing the viewed label never changes the thread's own label list.
         */
        private fun getDisplayLabelList(): ArrayList<Label> {
            val result = ArrayList(boundItem.labelList)
            if (dataSourceInfo.isForLabelOrLabelFilter) {
                // the label being viewed is not shown on its own threads
                val labelId = dataSourceInfo.labelId
                result.removeAll { it.id == labelId }
            }
            return result
        }

        /**
         * The arrival date comes from the thread for the current data source; the date is written
         * only when one is present.
         */
        private fun bindTime() {
            boundItem.getDisplayArrivalInfo(dataSourceInfo).date?.let {
                arrivalTime.setBriefDate(it)
            }
        }

        /**
         * Tints with the indicator's colour when one is given, and otherwise clears any tint left
         * from a recycled row.
         */
        private fun bindExtraIndicator() {
            val arrivalInfo = boundItem.getExtraIndicatorInfo(dataSourceInfo, extraIndicator.context)
            arrivalInfo.color?.let(extraIndicator::setColorFilter) ?: extraIndicator.clearColorFilter()

            extraIndicator setResOrGone arrivalInfo.drawableResId
        }


        /**
         * Runs the same path as a real tap on the front view.
         */
        fun triggerItemClick() {
            front.performClick()
        }

        /**
         * More opens a dialog listing the leftover actions, and choosing one calls this method
         * again with that action. The leftovers come from the adapter's category list, which never
         * contains More. Any other action is logged and passed to the listener with this single
         * thread.
         */
        fun performAction(action: ThreadAction) {
            if (action == ThreadAction.More) {
                val actionList = convertToThreadActionList(moreActionList)

                val items = actionList.map { context.getString(it.resIdTitle) }.toTypedArray()
                AlertDialog.Builder(context)
                    .setTitle(R.string.action_more)
                    .setItems(items) { _, i ->
                        performAction(actionList[i].tag as ThreadAction)
                    }
                    .show()
            } else {
                FirebaseEventUtil.logThreadSwipeAction(action.firebaseValue)

                val items = listOf(boundItem)
                val menuAction = action.toMenuAction()
                eventListener?.applyAction(menuAction, items)
            }
        }

        /**
         * Resolves each category to a concrete action from the thread state and data source.
         * ToggleRead becomes SetUnread when no message is unread and SetRead otherwise. Delete
         * becomes DeleteForever in trash or junk, DiscardDraft in drafts, and Delete elsewhere.
         * ToggleSpam becomes Spam when spam is allowed and NotSpam otherwise.
         */
        private fun convertToThreadActionList(actionCategoryList: List<ThreadSwipeActionCategory>): List<SwipeActionInfo> {
            val actionInfoList = actionCategoryList.map { actionCategory: ThreadSwipeActionCategory ->
                when (actionCategory) {
                    ThreadSwipeActionCategory.ToggleRead -> {
                        if (boundItem.isWithUnread.not()) {
                            ThreadAction.SetUnread
                        } else {
                            ThreadAction.SetRead
                        }
                    }

                    ThreadSwipeActionCategory.Archive -> {
                        ThreadAction.Archive
                    }

                    ThreadSwipeActionCategory.RemoveCurrentLabel -> {
                        ThreadAction.RemoveCurrentLabel
                    }

                    ThreadSwipeActionCategory.Delete -> {
                        if (dataSourceInfo.isForTrashOrJunk) {
                            ThreadAction.DeleteForever
                        } else if (dataSourceInfo.isForDraft) {
                            ThreadAction.DiscardDraft
                        } else {
                            ThreadAction.Delete
                        }
                    }

                    ThreadSwipeActionCategory.Label -> {
                        ThreadAction.Label
                    }

                    ThreadSwipeActionCategory.Move -> {
                        ThreadAction.Move
                    }

                    ThreadSwipeActionCategory.ToggleSpam -> {
                        if (dataSourceInfo.isWithActionSpam) {
                            ThreadAction.Spam
                        } else {
                            ThreadAction.NotSpam
                        }
                    }

                    ThreadSwipeActionCategory.More -> {
                        ThreadAction.More
                    }
                }
            }

            return actionInfoList.map { it.generateSwipeActionInfo() }
        }

        /**
         * Keeps the configured categories still available, in configured order, and removes them
         * from the pool, so a category lands on only one side. With pool [ToggleRead, Archive,
         * Delete, Label] and config [Delete, Move], the result is [Delete] and the pool becomes
         * [ToggleRead, Archive, Label].
         */
        private fun convertConfigToActionList(
            remainActionList: MutableList<ThreadSwipeActionCategory>,
            configActionCategoryList: List<ThreadSwipeActionCategory>,
        ): List<ThreadSwipeActionCategory> {
            val actionCategoryList = configActionCategoryList.filter { actionCategory ->
                return@filter actionCategory in remainActionList
            }

            remainActionList.removeAll(actionCategoryList)

            return actionCategoryList
        }

        /**
         * Local drafts keep only Delete. The left side draws from the pool first, so a category
         * configured on both sides shows on the left only. Whatever is left goes to More, whose
         * button is appended at the end of the left side.
         */
        private fun setupThreadActionList() {
            leftActionList.clear()
            rightActionList.clear()
            moreActionList.clear()

            // True for every category unless the thread is a local draft, in which case only
            // Delete passes.
            val actionCategoryFilter: (ThreadSwipeActionCategory) -> Boolean = {
                !boundItem.isLocalDraft || (it == ThreadSwipeActionCategory.Delete)
            }

            val remainActionList = this@MessageThreadAdapter.actionList
                .filter(actionCategoryFilter)
                .toMutableList()

            val configLeftActionList = this@MessageThreadAdapter.configLeftActionList.filter(actionCategoryFilter)
            val configRightActionList = this@MessageThreadAdapter.configRightActionList.filter(actionCategoryFilter)
            leftActionList.addAll(convertConfigToActionList(remainActionList, configLeftActionList))
            rightActionList.addAll(convertConfigToActionList(remainActionList, configRightActionList))

            moreActionList.addAll(remainActionList)

            if (moreActionList.isNotEmpty()) {
                leftActionList.add(ThreadSwipeActionCategory.More)
            }
        }

        /**
         * The listener is reset on every bind, so clicks always act on the current boundItem.
         * check throws IllegalStateException if a button's tag is not a ThreadAction. After an
         * action runs, the row slides closed.
         */
        private fun bindAction() {
            setupThreadActionList()
            val leftActionList = convertToThreadActionList(leftActionList)
            val rightActionList = convertToThreadActionList(rightActionList)

            swipeActionLayout.setOnActionClickListener(object : OnActionClickListener {
                override fun onActionClick(actionInfo: SwipeActionInfo) {
                    val action = actionInfo.tag as? ThreadAction?

                    check(action != null)

                    performAction(action)
                    closeSwipe()
                }
            })
            swipeActionLayout.setActions(leftActionList, rightActionList)
        }

        /**
         * Local drafts show no star; otherwise the icon reflects the starred state.
         */
        private fun bindStar() {
            starred setVisibleOrGone !this@ThreadViewHolder.boundItem.isLocalDraft
            starred.setImageResource(
                if (boundItem.isStarred) R.drawable.bt_star else R.drawable.bt_unstar_lc3
            )
        }

        private fun getSummary(context: Context): SpannableStringBuilder {
            return threadPreviewHelper.getAccountSummary(context, boundItem)
        }

        private fun getPreviewMessage(): MessageBase? {
            return threadPreviewHelper.getPreviewMessage(boundItem.messageList, dataSourceInfo)
        }

        /**
         * In recipient mode this is the first recipient, or null when there are none; otherwise it
         * is the sender.
         */
        private fun getEmail(messageBase: MessageBase): EmailAddress? {
            return if (isUseRecipient) messageBase.recipients.firstOrNull() else messageBase.from
        }

        /**
         * Runs the outermost right-side button's action. It returns without effect when there is
         * no button or its tag is not a ThreadAction.
         */
        fun applyRightestAction() {
            val actionInfo: SwipeActionInfo? = swipeActionLayout.getRightestActionInfo()
            val action = actionInfo?.tag as? ThreadAction ?: return

            performAction(action)
        }

        fun applyLeftestAction() {
            val actionInfo: SwipeActionInfo? = swipeActionLayout.getLeftestActionInfo()
            val action = actionInfo?.tag as? ThreadAction ?: return

            performAction(action)
        }

        /**
         * Resets the slide and rebinds the row at its current adapter position.
         */
        fun closeSwipe() {
            setSwipeItemHorizontalSlideAmount(0f)

            this@MessageThreadAdapter.notifyItemChanged(bindingAdapterPosition)
        }

        override fun getSwipeableContainerView(): View {
            return front
        }

        /**
         * The amount is stored even when the swipe has ended, so onSwipeItem sees the final value.
         * The button layout changes only while the finger is still swiping.
         */
        override fun onSlideAmountUpdated(horizontalAmount: Float, verticalAmount: Float, isSwiping: Boolean) {
            lastSwipeAmount = horizontalAmount

            if (!isSwiping) return

            updateActionLayout(if (horizontalAmount < 0) Direction.Left else Direction.Right)
        }

        /**
         * Past the threshold, the outermost button on the revealed side is shown as the one about
         * to apply; below it, the buttons return to normal visibility.
         */
        private fun updateActionLayout(swipeDirection: Direction) {
            if (reachSwipeApplyThreshold(swipeDirection)) {
                if (swipeDirection == Direction.Left) {
                    swipeActionLayout.setAsRightestActionApply()
                } else {
                    swipeActionLayout.setAsLeftestActionApply()
                }
            } else {
                swipeActionLayout.resetButtonVisibility(swipeDirection = swipeDirection)
            }
        }

        /**
         * Left slide limit as a fraction of row width. With width 1000, middle.right 600 and extra
         * 40: (-400 - 40) / 1000 = -0.44. It is 0 when the width or the range is 0.
         */
        override fun getMaxLeftSwipeAmount(): Float {
            val width = front.width

            val minSwipeValidRange = minSwipeValidRange

            val actionLayoutWidth = width

            return if (actionLayoutWidth == 0 || minSwipeValidRange == 0) {
                0f
            } else {
                ((minSwipeValidRange - extraSwipeableSize) * 1.0f) / actionLayoutWidth
            }
        }

        /**
         * Right slide limit. With middle.left 300 and extra 40 on width 1000: (300 + 40) / 1000 =
         * 0.34. It is 0 when the width or the range is 0.
         */
        override fun getMaxRightSwipeAmount(): Float {
            val width = front.width

            val maxSwipeValidRange = maxSwipeValidRange

            val actionLayoutWidth = width

            return if (actionLayoutWidth == 0 || maxSwipeValidRange == 0) {
                0f
            } else {
                ((maxSwipeValidRange + extraSwipeableSize) * 1.0f) / actionLayoutWidth
            }
        }

        /**
         * Negative width of the right button group (middle.right - width), which a left slide
         * reveals; for example 600 - 1000 = -400.
         */
        private val minSwipeValidRange: Int
            get() {
                val width = front.width

                return middle.right - width
            }

        /**
         * Width of the left button group, which a right slide reveals.
         */
        private val maxSwipeValidRange: Int
            get() = middle.left

        /**
         * Pixel range as a fraction of the row width, or 0 before layout when the width is 0.
         */
        private fun getRatio(range: Int): Float {
            val width = front.width

            return if (width == 0) {
                0.0f
            } else {
                range * 1.0f / width
            }
        }

        /**
         * A left slide applies once it goes past the whole right button group, and a right slide
         * once it goes past the left group. With the numbers above, -0.42 passes the -0.4 left
         * threshold and 0.32 passes the 0.3 right threshold. The extra width in the max amounts
         * lets the slide reach these points.
         */
        fun reachSwipeApplyThreshold(direction: Direction): Boolean {
            return when (direction) {
                Direction.Left -> lastSwipeAmount < getRatio(minSwipeValidRange)
                Direction.Right -> lastSwipeAmount > getRatio(maxSwipeValidRange)
                else -> false
            }
        }
    }

    /**
     * Common base, so all three row types can go through the swipeable adapter.
     */
    abstract inner class BaseViewHolder(itemView: View) : AbstractSwipeableItemViewHolder(itemView)

    inner class LoadingViewHolder(itemView: View) : BaseViewHolder(itemView) {

        /**
         * No swipeable container, so the loading row has nothing to slide.
         */
        override fun getSwipeableContainerView(): View? {
            return null
        }
    }

    inner class EmptyViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * No swipeable container, so the empty row has nothing to slide.
         */
        override fun getSwipeableContainerView(): View? {
            return null
        }
    }

    /**
     * A left swipe reveals the right-side buttons, so applying it runs the rightmost one.
     */
    private class SwipeLeftResultActionApply(
        private val vh: ThreadViewHolder,
    ) : SynoSwipeResultActionDefault() {
        override fun onPerformAction() {
            vh.applyRightestAction()
        }
    }

    /**
     * A right swipe reveals the left-side buttons, so applying it runs the leftmost one.
     */
    private class SwipeRightResultActionApply(
        private val vh: ThreadViewHolder,
    ) : SynoSwipeResultActionDefault() {
        override fun onPerformAction() {
            vh.applyLeftestAction()
        }
    }
}
