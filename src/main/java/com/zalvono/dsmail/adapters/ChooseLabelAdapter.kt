/*
 * Builds a list of labels to choose from, taken from LabelManager, with an optional recently-used
 * block and an optional create row. Rows run as follows: an optional root row and spacer, then a
 * recent block and a label block when sections show, each headed by a title row, and last a create
 * row when filtering. notifyItemChanged rebuilds the two node lists, and getItemCount,
 * getItemViewType and getLabelNode then derive every row position from the same size properties.
 * Chosen states start as a copy of initialChosenState, change through toggleState and
 * chooseLabelOnCreate, and LabelViewHolder reads them to draw each check mark.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemIndentFolderBinding
import com.zalvono.dsmail.databinding.ItemLabelCreateBinding
import com.zalvono.dsmail.databinding.ItemSpaceBinding
import com.zalvono.dsmail.databinding.ItemTitleBinding
import com.zalvono.dsmail.model.data.label.ChooseLabelDisplayOptions
import com.zalvono.dsmail.model.data.label.LabelNode
import com.zalvono.dsmail.model.preference.RecentMailBoxAndLabelUtils
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.widget.label.LabelIconView

class ChooseLabelAdapter(
        context: Context,
        private val labelManager: LabelManager,
        private val displayLabelOptions: ChooseLabelDisplayOptions,
        private val initialChosenState: Map<Int, LabelChosenState>
) : ChooseItemAdapter<ChooseLabelAdapter.ItemInfo>(context, displayLabelOptions) {

    /**
     * Per-label choice; toggleState only produces Partial for a label whose initial state was
     * Partial.
     */
    enum class LabelChosenState {
        None,
        Partial,
        All
    }

    class ItemInfo(val position: Int, val labelNode: LabelNode)

    interface EventListener : ChooseItemAdapter.EventListener<ItemInfo> {
        override fun onCreateClick(itemName: String) {
            super.onCreateClick(itemName)
        }
    }

    /**
     * Section headers; titleRes is the string bound into each title row.
     */
    private enum class SectionType(@StringRes val titleRes: Int) {
        RECENT_LABEL(R.string.recently_used), LABEL(R.string.label),
    }

    /**
     * Editable copy of the initial states, keyed by label id; a missing key is read as None
     * everywhere.
     */
    private val currentChosenState = HashMap<Int, LabelChosenState>(initialChosenState)
    /**
     * Empty unless notifyItemChanged ran with recent labels enabled.
     */
    private val recentLabelNodeList: ArrayList<LabelNode> = arrayListOf()
    private val labelNodeList: ArrayList<LabelNode> = arrayListOf()

    /**
     * Title rows exist only while sections show, so with sections hidden every offset below
     * collapses to the node counts alone.
     */
    private val titleOffset get() = if (isShowSection) TITLE_OFFSET else 0

    private val recentLabelDisplaySize: Int
        get() {
            // Recent rows plus their title row; 0 hides the block and makes getSection treat every
            // row as LABEL.
            return if (isShowRecent) recentLabelNodeList.size + titleOffset
            else 0
        }

    private val createOffset get() = if (isShowCreate) 1 else 0
    /**
     * Label block size: nodes, plus a title row when sections show, plus the create row when it
     * shows.
     */
    private val labelNodeDisplaySize: Int get() = labelNodeList.size + titleOffset + createOffset

    override fun notifyItemChanged() {
        val filteredIdList = displayLabelOptions.filteredOutIdList
        // Case-insensitive match on shortName while filtering; outside filter mode every queried
        // node is kept.
        val queriedNodeList = labelManager.queryLabelNodeList(filteredIdList).filter { labelNode ->
            !isFilterMode || labelNode.shortName.contains(filterText, true)
        }
        labelNodeList.clear()
        labelNodeList.addAll(queriedNodeList)

        // Recent labels are refreshed here so the counts used by notifyDataSetChanged already
        // include them.
        if (displayLabelOptions.isToShowRecent()) setupRecentLabel()
        notifyDataSetChanged()
    }

    private fun setupRecentLabel() {
        val labelIdSet = RecentMailBoxAndLabelUtils.getRecentApplyLabels()
        val filterOutIdSet = displayLabelOptions.filteredOutIdList.toSet()
        recentLabelNodeList.clear()
        // Removes filtered-out ids in the stored set's order, and mapNotNull drops ids that
        // queryLabelNode cannot resolve.
        recentLabelNodeList.addAll(labelIdSet.subtract(filterOutIdSet)
                .mapNotNull { labelManager.queryLabelNode(it) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is the ordinal returned by getItemViewType; Empty falls to the else branch and
        // becomes a spacer.
        return when (ItemViewType.values()[viewType]) {
            ItemViewType.LabelTop, ItemViewType.Label -> LabelViewHolder(ItemIndentFolderBinding.inflate(inflater, parent, false))
            ItemViewType.Section -> TitleItemHolder(ItemTitleBinding.inflate(inflater, parent, false).root)
            ItemViewType.Create -> CreateItemHolder(ItemLabelCreateBinding.inflate(inflater, parent, false))
            else -> EmptyItemHolder(ItemSpaceBinding.inflate(inflater, parent, false).root)
        }
    }

    override fun doBindViewHolder(itemHolder: ItemHolder, position: Int) {
        when (ItemViewType.values()[itemHolder.itemViewType]) {
            ItemViewType.LabelTop -> {
                check(itemHolder is LabelViewHolder)
                // The top row is a synthetic root node, not one from labelNodeList.
                itemHolder.bindLabel(position, LabelNode.createRootNode())
            }
            ItemViewType.Label -> {
                check(itemHolder is LabelViewHolder)
                itemHolder.bindLabel(position, getLabelNode(position))
            }
            ItemViewType.Section -> {
                check(itemHolder is TitleItemHolder)
                itemHolder.bindTitle(context.getString(getSection(position).titleRes))
            }
            ItemViewType.Create -> {
                check(itemHolder is CreateItemHolder)
                itemHolder.bindCreateText(filterText.toString())
            }
            else -> {
            }
        }
    }

    /**
     * Maps a row to its node: in the recent block, the title row is skipped; in the label block,
     * the whole recent block and the label title are skipped, but only when sections show.
     */
    private fun getLabelNode(position: Int): LabelNode {
        var index = getPositionWithoutRoot(position)
        val section = getSection(position)
        return when (section) {
            SectionType.RECENT_LABEL -> {
                index -= TITLE_OFFSET
                recentLabelNodeList[index]
            }
            else -> {
                if (isShowSection) {
                    // recentLabelDisplaySize already counts the recent title, so this removes that
                    // block and then the label block's own title.
                    index -= recentLabelDisplaySize
                    index -= TITLE_OFFSET
                }
                labelNodeList[index]
            }
        }
    }

    private fun getSection(position: Int): SectionType {
        val index = getPositionWithoutRoot(position)
        return when (index) {
            in 0 until recentLabelDisplaySize -> SectionType.RECENT_LABEL
            else -> SectionType.LABEL
        }
    }

    /**
     * Root and spacer always take positions 0 and 1 when root is shown; every other position goes
     * through getLabelItemViewType.
     */
    override fun getItemViewType(position: Int): Int {
        val itemViewType = if (displayLabelOptions.isToShowRoot()) {
            when (position) {
                0 -> ItemViewType.LabelTop
                1 -> ItemViewType.Empty
                else -> getLabelItemViewType(position)
            }
        } else getLabelItemViewType(position)
        return itemViewType.ordinal
    }

    private fun getLabelItemViewType(position: Int): ItemViewType {
        // The create row is always the last position; it can only show while filtering, when
        // sections never show, so it never clashes with a title row.
        val isCreate = if (isShowCreate) {
            position == itemCount - 1
        } else false
        val index = getPositionWithoutRoot(position)
        return when {
            isCreate -> ItemViewType.Create
            isShowSection -> {
                when (index) {
                    // Index 0 heads the recent block and index recentLabelDisplaySize heads the
                    // label block.
                    0, recentLabelDisplaySize -> ItemViewType.Section
                    else -> ItemViewType.Label
                }
            }
            else -> ItemViewType.Label
        }
    }

    /**
     * Returns the live map, so later toggles stay visible through this reference.
     */
    val chosenState: Map<Int, LabelChosenState> get() = currentChosenState

    val initialState get() = initialChosenState

    // A label that was partially applied at start cycles through all three states
    fun toggleState(position: Int) {
        val labelId = getLabelNode(position).id
        val currentState = currentChosenState[labelId] ?: LabelChosenState.None
        val initialState = initialChosenState[labelId] ?: LabelChosenState.None
        // Worked cycle: for a label that started All or None, None goes to All, and All or Partial
        // goes back to None, so Partial is never entered.
        val newState = if (LabelChosenState.Partial == initialState) {
            when (currentState) {
                LabelChosenState.None -> LabelChosenState.Partial
                LabelChosenState.Partial -> LabelChosenState.All
                LabelChosenState.All -> LabelChosenState.None
            }
        } else {
            when (currentState) {
                LabelChosenState.None -> LabelChosenState.All
                LabelChosenState.Partial -> LabelChosenState.None
                LabelChosenState.All -> LabelChosenState.None
            }
        }
        currentChosenState[labelId] = newState
        notifyDataSetChanged()
    }

    fun chooseLabelOnCreate(labelId: Int) {
        // Throws IllegalStateException unless multiple labels may be chosen; the new label is
        // marked fully applied.
        check(displayLabelOptions.isForMultiChoosing())
        currentChosenState[labelId] = LabelChosenState.All
        notifyDataSetChanged()
    }

    private val isShowSection get() = !isFilterMode && isShowRecent
    private val isShowRecent
        get() = !isFilterMode && displayLabelOptions.isToShowRecent() && recentLabelNodeList.isNotEmpty()
    /**
     * Offers creation only while filtering, and only if no listed label's shortName equals the
     * filter text ignoring case.
     */
    private val isShowCreate get() = isFilterMode && displayLabelOptions.isToShowTextCreateItem() && !isExistFilterFullyMatched
    private val isExistFilterFullyMatched: Boolean
        get() = labelNodeList.map { it.shortName }.any { it.equals(filterText.toString(), true) }

    override fun getItemCount(): Int {
        val rootCount = if (displayLabelOptions.isToShowRoot()) ROOT_AND_EMPTY_HOLDER_OFFSET else 0
        // recentLabelDisplaySize is 0 whenever sections are hidden, so the recent block only
        // counts while sections show.
        return if (isShowSection) recentLabelDisplaySize + labelNodeDisplaySize + rootCount else labelNodeDisplaySize + rootCount
    }

    inner class LabelViewHolder(
            itemViewBinding: ItemIndentFolderBinding
    ) : DataItemHolder(
            itemViewBinding,
            R.layout.icon_label, R.string.confirm_delete_this, displayLabelOptions.isForMultiChoosing()
    ) {

        fun bindLabel(position: Int, labelNode: LabelNode) {
            val labelId = labelNode.id
            // Rows whose node is in the recent list, and every row in filter mode, are drawn flat
            // at ROOT_LEVEL with the parent path as subtitle; tree rows are indented by level.
            val isRecentItem = recentLabelNodeList.contains(labelNode)
            val isShowIndent = !isFilterMode && !isRecentItem
            val displayLevel = if (isShowIndent) labelNode.level else ROOT_LEVEL
            bindIndentByLevel(displayLevel)
            if (isShowIndent) bindSubTitleByPath(labelNode)
            else bindSubTitle(labelNode.getParentDisplayPath(ROOT_LEVEL))
            val iconView = icon
            check(iconView is LabelIconView)
            // The root row uses the fixed label title and the colour from the display options
            // instead of node data.
            if (labelNode.isRoot) {
                title.setText(R.string.label)
                iconView.setLabelColor(displayLabelOptions.topLabelColor)
            } else {
                title.text = labelNode.shortName
                iconView.setLabelColor(labelNode.bgColor)
            }
            setupCheck(labelId)
            // Stored so a click reports both the row position and its node.
            boundData = ItemInfo(position, labelNode)
        }

        private fun setupCheck(labelId: Int) {
            val iconView = check
            val chosenState = currentChosenState[labelId] ?: LabelChosenState.None
            // Multi-choice draws the three states as image levels 0, 1 and 2; single choice only
            // toggles activated for any state other than None.
            if (displayLabelOptions.isForMultiChoosing()) {
                val level = when (chosenState) {
                    LabelChosenState.None -> CHECK_LEVEL_NONE
                    LabelChosenState.Partial -> CHECK_LEVEL_PARTIAL
                    LabelChosenState.All -> CHECK_LEVEL_ALL
                }
                iconView.setImageLevel(level)
            } else {
                iconView.isActivated = chosenState != LabelChosenState.None
            }
        }

        override fun onClickItem() {
            this@ChooseLabelAdapter.notifyOnItemClick(boundData)
        }
    }

    inner class CreateItemHolder(val itemViewBinding: ItemLabelCreateBinding) : ItemHolder(itemViewBinding.root) {
        private val tvCreateLabel get() = itemViewBinding.createLabel
        /**
         * Keeps the latest bound text so the click listener, set once in init, sends the current
         * filter text.
         */
        private var lastInput: String = ""

        fun bindCreateText(input: String) {
            lastInput = input
            tvCreateLabel.text = context.getString(R.string.create_label) + " [$lastInput]"
        }

        init {
            itemView.setOnClickListener { notifyOnCreateClick(lastInput) }
        }
    }

    /**
     * Ordinals serve as view type ints, so getItemViewType and the holder creation and binding,
     * which index values(), depend on this order.
     */
    enum class ItemViewType {
        LabelTop, Empty, Label, Section, Create
    }

    companion object {
        /**
         * Image levels of the check icon, matching None, Partial and All.
         */
        const val CHECK_LEVEL_NONE = 0
        const val CHECK_LEVEL_PARTIAL = 1
        const val CHECK_LEVEL_ALL = 2
    }
}
