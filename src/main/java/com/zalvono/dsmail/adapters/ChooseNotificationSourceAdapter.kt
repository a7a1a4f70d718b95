/*
 * Builds the rows from the mailbox and label managers and tracks which sources are checked. Every
 * manager change rebuilds the whole row list through generateItemListAndNotify. Binding and
 * changedConfigItemList both ask isChecked, which prefers a recorded tap over the original config.
 * Taps land in userCheckedMap through SourceViewHolder's click listener. The map is cleared only
 * when a new original config is set, so rebuilds keep the taps.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemIndentFolderBinding
import com.zalvono.dsmail.databinding.ItemTitleBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.injection.qualifier.ApplicationContext
import com.zalvono.dsmail.model.data.datasource.DataSourceConfigItem
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxNode
import com.zalvono.dsmail.model.data.mailbox.PredefinedMailboxRule
import com.zalvono.dsmail.model.data.newmail.NewMailSourceConfig
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The sources whose new mail is notified: Starred, the own mailboxes, the share mailboxes and the
 * labels, each a checkable row. Rows start checked as in originalNewMailSourceConfig; taps are kept
 * per source, and changedConfigItemList gives only the sources whose state differs from the
 * original config.
 *
 * The managers are injected after construction, so init() (which subscribes to their changes and
 * loads the rows) must run after injection; release() drops the subscriptions.
 */
class ChooseNotificationSourceAdapter @Inject constructor(
    @ApplicationContext private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Field-injected after construction; init() reads it, so init() must not run before injection.
     */
    @Inject
    lateinit var mMailboxManager: MailboxManager

    @Inject
    lateinit var mLabelManager: LabelManager

    private val disposables = CompositeDisposable()

    /**
     * Rows in display order, titles included; positions used by binding and clicks index into it.
     */
    private val itemList = ArrayList<SourceItem>()

    /**
     * The user's taps, by source; they survive a reload of the rows.
     */
    private val userCheckedMap = HashMap<DataSourceInfo, Boolean>()

    var originalNewMailSourceConfig: NewMailSourceConfig? = null
        set(value) {
            // Taps were relative to the previous config, so they are dropped before the rows
            // redraw against the new one.
            field = value
            userCheckedMap.clear()
            notifyDataSetChanged()
        }

    /**
     * Every source row with its current state, compared with the original config.
     */
    val changedConfigItemList: List<DataSourceConfigItem>
        get() {
            // With no config the original side is empty.
            val originalList = originalNewMailSourceConfig?.convertToDataSourceConfigItemList() ?: emptyList()
            // Title rows carry no DataSourceInfo, so only checkable sources are compared, in
            // display order.
            val currentList = itemList
                .mapNotNull { it.dataSourceInfo }
                .map { DataSourceConfigItem(it, isChecked(it)) }
            return DataSourceConfigItem.computeChangedConfigItems(originalList, currentList)
        }

    fun init() {
        // Each emission rebuilds every row rather than patching the affected ones.
        disposables.add(mMailboxManager.getObservableOnMailboxChange().subscribe { generateItemListAndNotify() })
        disposables.add(mLabelManager.observableOnLabelChange.subscribe { generateItemListAndNotify() })
        // The first load does not wait for a manager to emit.
        generateItemListAndNotify()
    }

    fun release() {
        // clear() disposes the subscriptions but keeps the container usable, so init() can
        // subscribe again later.
        disposables.clear()
    }

    private fun isOriginallyChecked(info: DataSourceInfo): Boolean {
        // Without a config every source reads as unchecked until tapped.
        val config = originalNewMailSourceConfig ?: return false
        return when {
            info.isForStar -> config.isWithStar
            info.isForMailbox -> config.mailboxIdList.contains(info.mailboxId)
            info.isForLabel -> config.labelIdList.contains(info.labelId)
            else -> false
        }
    }

    /**
     * A tap is found again after a rebuild only if the new DataSourceInfo is equal to the old key,
     * since lookups go through the HashMap.
     */
    private fun isChecked(info: DataSourceInfo): Boolean = userCheckedMap[info] ?: isOriginallyChecked(info)

    /**
     * The new list is built completely before it replaces itemList, so the adapter never sees a
     * half-built list.
     */
    private fun generateItemListAndNotify() {
        val newItemList = ArrayList<SourceItem>()

        val mailboxTree = mMailboxManager.getMailboxTree()
        // Own mailboxes are the predefined top mailboxes followed by the remaining top ones, both
        // with FILTERED_OUT_MAILBOXES left out.
        val ownMailboxNodeList = mailboxTree.enumerateWithoutRoot(
            PredefinedMailboxRule.AlwaysShow, mMailboxManager.getPredefinedTopMailboxList(), FILTERED_OUT_MAILBOXES
        ) + mailboxTree.enumerateWithoutRoot(
            PredefinedMailboxRule.AlwaysShow, mMailboxManager.getRestTop(), FILTERED_OUT_MAILBOXES
        )
        val shareMailboxNodeList = mMailboxManager.getVisibleShareNodes()

        // The Mailboxes heading appears only when a share section follows, so a user without
        // shares sees Starred with no heading.
        if (shareMailboxNodeList.isNotEmpty()) {
            newItemList.add(SourceItem.Title(context.getString(R.string.section_title_mailboxes)))
        }
        // Starred is always the first checkable row.
        newItemList.add(SourceItem.Star(context.getString(R.string.str_starred)))
        ownMailboxNodeList.forEach { newItemList.add(SourceItem.Mailbox(it, mMailboxManager.computeMailboxName(it.id, false))) }

        if (shareMailboxNodeList.isNotEmpty()) {
            newItemList.add(SourceItem.Title(context.getString(R.string.section_title_share_mailboxes)))
            // A share account node becomes a non-checkable title naming its owner; every other
            // share node becomes a checkable mailbox row.
            shareMailboxNodeList.forEach { node ->
                if (node.isShareAccount) {
                    newItemList.add(SourceItem.Title(mMailboxManager.computeAccountString(node.owner)))
                } else {
                    newItemList.add(SourceItem.Mailbox(node, mMailboxManager.computeMailboxName(node.id, false)))
                }
            }
        }

        val labelNodeList = mLabelManager.queryLabelNodeList()
        // The label section, heading included, is left out when there are no labels.
        if (labelNodeList.isNotEmpty()) {
            newItemList.add(SourceItem.Title(context.getString(R.string.label)))
            labelNodeList.forEach { newItemList.add(SourceItem.Label(it.id, it.level, it.getFullName())) }
        }

        itemList.clear()
        itemList.addAll(newItemList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = itemList.size

    override fun getItemViewType(position: Int): Int =
        if (itemList[position] is SourceItem.Title) ITEM_VIEW_TYPE__TITLE else ITEM_VIEW_TYPE__SOURCE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ITEM_VIEW_TYPE__TITLE) {
            // The title layout's root view is handed over as the TextView itself.
            TitleViewHolder(ItemTitleBinding.inflate(inflater, parent, false).root)
        } else {
            SourceViewHolder(ItemIndentFolderBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = itemList[position]
        when (holder) {
            is TitleViewHolder -> holder.bind(item.title)
            is SourceViewHolder -> holder.bind(item)
        }
    }

    private fun onClickSource(position: Int) {
        // getOrNull turns NO_POSITION (-1) or a stale position into a no-op, and a title row's
        // null info ends the tap as well.
        val info = itemList.getOrNull(position)?.dataSourceInfo ?: return
        // The current effective state is flipped. For example, an originally checked mailbox
        // stores false on the first tap and true on the second.
        userCheckedMap[info] = !isChecked(info)
        notifyItemChanged(position)
    }

    private class TitleViewHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView) {
        fun bind(title: String) {
            textView.text = title
        }
    }

    private inner class SourceViewHolder(private val binding: ItemIndentFolderBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The listener is set once per holder and reads the position at tap time, so it
            // follows the holder through rebinding.
            binding.root.setOnClickListener { onClickSource(bindingAdapterPosition) }
        }

        fun bind(item: SourceItem) {
            binding.tvItemTitle.text = item.title
            binding.tvItemSubtitle.setVisibleOrGone(false)
            binding.vIndent.layoutParams = binding.vIndent.layoutParams.apply {
                // For example, level 2 with a 16 px indent dimension gives a 32 px indent.
                width = item.level * context.resources.getDimensionPixelOffset(R.dimen.item_folder_indent_width)
            }
            // Title rows never show a check mark.
            binding.ivCheck.isActivated = item.dataSourceInfo?.let { isChecked(it) } ?: false
        }
    }

    private sealed class SourceItem(val title: String, val level: Int, val dataSourceInfo: DataSourceInfo?) {
        class Title(title: String) : SourceItem(title, 0, null)
        class Star(title: String) : SourceItem(title, 0, DataSourceInfo.generateByStar())
        /**
         * A node's level is lowered by one and floored at zero, so a top-level node at level 1
         * gets no indent.
         */
        class Mailbox(node: MailboxNode, title: String) :
            SourceItem(title, maxOf(node.level - 1, 0), DataSourceInfo.generateByMailbox(node.id))
        /**
         * Labels use the same shift: levels 0 and 1 both map to 0, and level 3 maps to 2.
         */
        class Label(labelId: Int, level: Int, title: String) :
            SourceItem(title, maxOf(level - 1, 0), DataSourceInfo.generateByLabel(labelId))
    }

    companion object {
        private const val ITEM_VIEW_TYPE__TITLE = 0
        private const val ITEM_VIEW_TYPE__SOURCE = 1

        /**
         * Mail arriving in these never raises a new-mail notification.
         */
        private val FILTERED_OUT_MAILBOXES = listOf(
            MailboxInfo.DRAFTS_ID, MailboxInfo.SENT_ID, MailboxInfo.TRASH_ID, MailboxInfo.JUNK_ID
        )
    }
}
