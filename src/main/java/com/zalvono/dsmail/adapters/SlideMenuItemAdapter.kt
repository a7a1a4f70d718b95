/*
 * Turns the provider's group list and per-group row lists into an expandable list. It reads them
 * live on every count, id and bind call, so the provider must be refreshed (init,
 * notifyMailboxChanged, notifyLabelChanged) before a redraw. Each row kind maps to its own view
 * type and view holder, and each holder's bind ignores rows of any other kind. Taps go through
 * onClickSelectable or onToggleExpand, which change the provider's items, redraw and reach the
 * host through EventListener. init() follows selection changes on the main thread; release() drops
 * that subscription and the listener.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.viewItem.SlideMenuGroupType
import com.zalvono.dsmail.adapters.viewItem.SlideMenuItem
import com.zalvono.dsmail.adapters.viewItem.SlideMenuItemProvider
import com.zalvono.dsmail.databinding.SlidemenuItemAccountSettingBinding
import com.zalvono.dsmail.databinding.SlidemenuItemActionBinding
import com.zalvono.dsmail.databinding.SlidemenuItemLabelBinding
import com.zalvono.dsmail.databinding.SlidemenuItemMailboxBinding
import com.zalvono.dsmail.databinding.SlidemenuSectionBinding
import com.zalvono.dsmail.databinding.SlidemenuSectionNoneBinding
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager
import com.zalvono.dsmail.util.ViewUtilities
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The mail slide menu: one group per [SlideMenuGroupType] that the provider lists (the ACTION
 * group without a header, the others with an expandable section header), and in each group the
 * provider's rows. Tapping a row selects its mailbox, label or priority mailbox; the account row
 * opens the connections, its status icon the settings.
 */
class SlideMenuItemAdapter @Inject constructor(
    private val context: Context,
    private val mSlideMenuItemProvider: SlideMenuItemProvider
) : AbstractExpandableItemAdapter<SlideMenuItemAdapter.GroupViewHolder, SlideMenuItemAdapter.ChildViewHolder>() {

    /**
     * Callbacks to the host: a tap on the account row calls onOpenConnections, its status icon
     * calls onOpenSetting, and selecting a selectable row calls onClickItem.
     */
    interface EventListener {
        fun onOpenSetting()

        fun onOpenConnections()

        fun onClickItem()
    }

    companion object {
        /**
         * NONE groups get an empty header view; SECTION groups get a titled header with an expand
         * arrow.
         */
        private const val GROUP_VIEW_TYPE_NONE = 0
        private const val GROUP_VIEW_TYPE_SECTION = 1

        /**
         * DIVIDER also serves as the fallback type for any row kind not listed here.
         */
        private const val CHILD_VIEW_TYPE_ACCOUNT_SETTING = 0
        private const val CHILD_VIEW_TYPE_DIVIDER = 1
        private const val CHILD_VIEW_TYPE_ACTION = 2
        private const val CHILD_VIEW_TYPE_MAILBOX = 3
        private const val CHILD_VIEW_TYPE_LABEL = 4
    }

    @Inject
    lateinit var mMailboxManager: MailboxManager

    @Inject
    lateinit var mLabelManager: LabelManager

    @Inject
    lateinit var mSlideMenuConfigManager: SlideMenuConfigManager

    /**
     * Held only between setEventListener and release; every call goes through a null check, so
     * taps after release reach no one.
     */
    private var mEventListener: EventListener? = null

    /**
     * Kept so a repeated init() or release() can dispose the previous subscription.
     */
    private var mDisposableOnSelectionChanged: Disposable? = null

    /**
     * Child view types after which the menu draws a divider.
     */
    val viewTypesWithDivider: List<Int> = listOf(CHILD_VIEW_TYPE_DIVIDER)

    /**
     * Not cached: each call returns the provider's current list, so group positions follow its
     * latest state.
     */
    val groupList: List<SlideMenuGroupType>
        get() = mSlideMenuItemProvider.groupList

    init {
        // Group and child ids come from getGroupId and getChildId, which must stay stable across
        // redraws.
        setHasStableIds(true)
    }

    /**
     * Loads the rows and follows selection changes until [release].
     */
    fun init() {
        // Both row lists are filled before the first redraw, since counts and binds read them
        // directly.
        mSlideMenuItemProvider.updateActionAndAllMailboxGroupItemList()
        mSlideMenuItemProvider.updateLabelGroupItemList()
        // A second init() would otherwise add another subscription and redraw twice per change.
        mDisposableOnSelectionChanged?.dispose()
        // Redraws are moved to the main thread, because notifyDataSetChanged has to run there
        // whatever thread the provider emits on.
        mDisposableOnSelectionChanged = mSlideMenuItemProvider.observableOnSelectionChanged
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { notifyDataSetChanged() }
        notifyDataSetChanged()
    }

    fun setEventListener(eventListener: EventListener?) {
        mEventListener = eventListener
    }

    /**
     * The mailbox and action rows are re-pulled from the provider and then redrawn.
     */
    fun notifyMailboxChanged() {
        mSlideMenuItemProvider.updateActionAndAllMailboxGroupItemList()
        notifyDataSetChanged()
    }

    /**
     * Only the label rows are re-pulled before redrawing.
     */
    fun notifyLabelChanged() {
        mSlideMenuItemProvider.updateLabelGroupItemList()
        notifyDataSetChanged()
    }

    fun release() {
        mDisposableOnSelectionChanged?.dispose()
        mDisposableOnSelectionChanged = null
        mEventListener = null
    }

    /**
     * The group type decides which of the provider's four lists backs a group position.
     */
    private fun getChildList(groupPosition: Int): List<SlideMenuItem> = when (groupList[groupPosition]) {
        SlideMenuGroupType.ACTION -> mSlideMenuItemProvider.actionGroupItemList
        SlideMenuGroupType.MAILBOX -> mSlideMenuItemProvider.mailboxGroupItemList
        SlideMenuGroupType.SHARE -> mSlideMenuItemProvider.shareMailboxGroupItemList
        SlideMenuGroupType.LABEL -> mSlideMenuItemProvider.labelGroupItemList
    }

    private fun getChild(groupPosition: Int, childPosition: Int): SlideMenuItem =
        getChildList(groupPosition)[childPosition]

    override fun getGroupCount(): Int = groupList.size

    override fun getChildCount(groupPosition: Int): Int = getChildList(groupPosition).size

    override fun getGroupId(groupPosition: Int): Long = groupList[groupPosition].id.toLong()

    /**
     * Unique within the group: the row's position for rows without an id, its id otherwise, kept
     * apart by the row kind.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Each kind gets its own block above 1 shl 24 (16,777,216). For example, id 5 yields
        // 16,777,221 as an Action, 33,554,437 as a Mailbox and 50,331,653 as a Label, while
        // position-based ids stay below the first block. Kinds stay apart while ids are below
        // 16,777,216.
        return when (val item = getChild(groupPosition, childPosition)) {
            is SlideMenuItem.Action -> (1L shl 24) + item.mailboxId
            is SlideMenuItem.Mailbox -> (2L shl 24) + item.id
            is SlideMenuItem.Label -> (3L shl 24) + item.id
            else -> childPosition.toLong()
        }
    }

    /**
     * Only expandable group types get a visible header.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int =
        if (groupList[groupPosition].isExpandable) GROUP_VIEW_TYPE_SECTION else GROUP_VIEW_TYPE_NONE

    /**
     * Any other row kind falls back to the divider type, whose holder binds nothing.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int =
        when (getChild(groupPosition, childPosition)) {
            is SlideMenuItem.AccountSetting -> CHILD_VIEW_TYPE_ACCOUNT_SETTING
            is SlideMenuItem.Divider -> CHILD_VIEW_TYPE_DIVIDER
            is SlideMenuItem.Action -> CHILD_VIEW_TYPE_ACTION
            is SlideMenuItem.Mailbox -> CHILD_VIEW_TYPE_MAILBOX
            is SlideMenuItem.Label -> CHILD_VIEW_TYPE_LABEL
            else -> CHILD_VIEW_TYPE_DIVIDER
        }

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // The None header inflates the empty section layout, which is the same layout that
            // dividers use.
            GROUP_VIEW_TYPE_SECTION -> GroupViewHolder.Section(SlidemenuSectionBinding.inflate(inflater, parent, false))
            else -> GroupViewHolder.None(SlidemenuSectionNoneBinding.inflate(inflater, parent, false).root)
        }
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            CHILD_VIEW_TYPE_ACCOUNT_SETTING -> AccountSettingViewHolder(SlidemenuItemAccountSettingBinding.inflate(inflater, parent, false))
            CHILD_VIEW_TYPE_ACTION -> ActionViewHolder(SlidemenuItemActionBinding.inflate(inflater, parent, false))
            CHILD_VIEW_TYPE_MAILBOX -> MailboxViewHolder(SlidemenuItemMailboxBinding.inflate(inflater, parent, false))
            CHILD_VIEW_TYPE_LABEL -> LabelViewHolder(SlidemenuItemLabelBinding.inflate(inflater, parent, false))
            else -> DividerViewHolder(SlidemenuSectionNoneBinding.inflate(inflater, parent, false).root)
        }
    }

    /**
     * None headers need no binding. The arrow turns 180 degrees when the library's expand state
     * reports the group open.
     */
    override fun onBindGroupViewHolder(holder: GroupViewHolder, groupPosition: Int, viewType: Int) {
        if (holder is GroupViewHolder.Section) {
            val type = groupList[groupPosition]
            holder.viewBinding.tvSectionTitle.setText(type.titleRes)
            val isExpanded = holder.expandState.isExpanded
            holder.viewBinding.ivExpand.rotation = if (isExpanded) 180f else 0f
        }
    }

    override fun onBindChildViewHolder(holder: ChildViewHolder, groupPosition: Int, childPosition: Int, viewType: Int) {
        // A holder that receives a row of another kind returns without changing its views.
        holder.bind(getChild(groupPosition, childPosition))
    }

    /**
     * Only section headers expand or collapse, by a tap anywhere on them.
     */
    override fun onCheckCanExpandOrCollapseGroup(holder: GroupViewHolder, groupPosition: Int, x: Int, y: Int, expand: Boolean): Boolean =
        groupList[groupPosition].isExpandable

    /**
     * The header-less ACTION group is always open; the sections start closed and the fragment then
     * opens those saved as open.
     */
    override fun getInitialGroupExpandedState(groupPosition: Int): Boolean = !groupList[groupPosition].isExpandable

    /**
     * An unselectable row still redraws but neither changes the selection nor notifies the host.
     */
    private fun onClickSelectable(item: SlideMenuItem.SelectionHandler) {
        if (item.isSelectable()) {
            item.onSelect()
            mEventListener?.onClickItem()
        }
        notifyDataSetChanged()
    }

    /**
     * After the toggle both the mailbox and the label lists are rebuilt and redrawn, so the shown
     * rows follow the new expanded state.
     */
    private fun onToggleExpand(item: SlideMenuItem.ExpandableHandler) {
        item.toggleExpand()
        notifyMailboxChanged()
        notifyLabelChanged()
    }

    /**
     * A count of zero or less shows nothing. The view becomes INVISIBLE rather than GONE, so it
     * keeps its space and rows stay aligned.
     */
    private fun bindCount(countView: View, unreadCount: Int) {
        if (countView is TextView) {
            countView.text = if (unreadCount > 0) unreadCount.toString() else ""
        }
        countView.visibility = if (unreadCount > 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * For example, level 3 with a 12 px dimension gives 36 px.
     */
    private fun indentWidth(level: Int): Int =
        context.resources.getDimensionPixelSize(R.dimen.item_folder_indent_width) * level

    sealed class GroupViewHolder(itemView: View) : AbstractExpandableItemViewHolder(itemView) {
        class None(itemView: View) : GroupViewHolder(itemView)

        /**
         * Only this header kind has a title and an arrow, which onBindGroupViewHolder sets.
         */
        class Section(val viewBinding: SlidemenuSectionBinding) : GroupViewHolder(viewBinding.root)
    }

    abstract class ChildViewHolder(itemView: View) : AbstractExpandableItemViewHolder(itemView) {
        abstract fun bind(item: SlideMenuItem)
    }

    /**
     * Dividers are drawn by the menu through viewTypesWithDivider, so the holder has nothing to
     * bind.
     */
    private class DividerViewHolder(itemView: View) : ChildViewHolder(itemView) {
        override fun bind(item: SlideMenuItem) {}
    }

    private inner class AccountSettingViewHolder(val viewBinding: SlidemenuItemAccountSettingBinding) : ChildViewHolder(viewBinding.root) {
        init {
            // These listeners are set once because their targets do not depend on the bound row.
            viewBinding.root.setOnClickListener { mEventListener?.onOpenConnections() }
            viewBinding.ivStatus.setOnClickListener { mEventListener?.onOpenSetting() }
        }

        override fun bind(item: SlideMenuItem) {
            if (item !is SlideMenuItem.AccountSetting) return
            val color = ContextCompat.getColor(context, R.color.current_account_color)
            // The placeholder is drawn from the account name in the current-account color.
            viewBinding.ivIcon.hierarchy.setPlaceholderImage(ViewUtilities.getNameDrawable(item.account, color))
            viewBinding.tvItemTitle.text = item.account
            viewBinding.tvItemSubtitle.text = item.address
        }
    }

    private inner class ActionViewHolder(val viewBinding: SlidemenuItemActionBinding) : ChildViewHolder(viewBinding.root) {
        override fun bind(item: SlideMenuItem) {
            if (item !is SlideMenuItem.Action) return
            viewBinding.tvItemTitle.setText(item.titleRes)
            viewBinding.ivIcon.setImageResource(item.iconRes)
            bindCount(viewBinding.tvItemCount, item.mailboxUnreadCount)
            viewBinding.ivAlert.visibility = if (item.needShowAlertIcon()) View.VISIBLE else View.GONE
            // INVISIBLE keeps the arrow's width, so titles of expandable and plain rows line up.
            viewBinding.ivExpand.visibility = if (item.isExpandable()) View.VISIBLE else View.INVISIBLE
            viewBinding.ivExpand.rotation = if (item.isExpanded()) 180f else 0f
            // Listeners are reset on each bind because they capture the row bound now, not the one
            // a recycled holder showed before.
            viewBinding.ivExpand.setOnClickListener { onToggleExpand(item) }
            viewBinding.root.isActivated = item.isSelected()
            viewBinding.root.setOnClickListener { onClickSelectable(item) }
        }
    }

    private inner class MailboxViewHolder(val viewBinding: SlidemenuItemMailboxBinding) : ChildViewHolder(viewBinding.root) {
        override fun bind(item: SlideMenuItem) {
            if (item !is SlideMenuItem.Mailbox) return
            // The indent is applied by resizing the spacer view's width.
            viewBinding.vIndent.layoutParams = viewBinding.vIndent.layoutParams.apply { width = indentWidth(item.level) }
            viewBinding.ivIcon.setImageResource(item.iconResId)
            viewBinding.tvItemTitle.text = item.mailboxName
            // A share account shows its owner; a mailbox deeper than the indent limit its path.
            viewBinding.tvItemSubtitle.text = when {
                item.isShareAccount -> item.accountString
                item.exceedMaxIndentLevel -> item.parentDisplayPath
                else -> ""
            }
            // The subtitle line collapses when there is nothing to show, so single-line rows are
            // not padded.
            viewBinding.tvItemSubtitle.visibility =
                if (viewBinding.tvItemSubtitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            bindCount(viewBinding.tvItemCount, item.unreadCount)
            viewBinding.itemLayout.isActivated = item.isSelected()
            // A share account is a header: a tap expands or collapses it instead of selecting.
            viewBinding.root.setOnClickListener {
                // A row that cannot be selected but can expand toggles; every other row goes
                // through selection.
                if (!item.isSelectable() && item.isExpandable()) onToggleExpand(item) else onClickSelectable(item)
            }
        }
    }

    private inner class LabelViewHolder(val viewBinding: SlidemenuItemLabelBinding) : ChildViewHolder(viewBinding.root) {
        override fun bind(item: SlideMenuItem) {
            if (item !is SlideMenuItem.Label) return
            viewBinding.vIndent.layoutParams = viewBinding.vIndent.layoutParams.apply { width = indentWidth(item.level) }
            // The label icon takes the label's background color.
            viewBinding.lvIcon.setLabelColor(item.bgColor)
            viewBinding.tvItemTitle.text = item.labelName
            bindCount(viewBinding.tvItemCount, item.unreadCount)
            viewBinding.itemLayout.isActivated = item.isSelected()
            viewBinding.root.setOnClickListener { onClickSelectable(item) }
        }
    }
}
