/*
 * Feeds a RecyclerView with saved search conditions, followed by one trailing clear-all row, and
 * reports user actions through RxJava subjects. Rows enter through filter(), which runs an Android
 * Filter over searchHistory's conditions. publishResults then replaces the conditions list and
 * rebinds every row. View holders emit adapter positions, which the adapter maps to conditions and
 * forwards to its public observables, or handles itself for deletion and clear-all by updating
 * searchHistory, the list and the row notifications. The delete and clear-all subscriptions are
 * made in init and are disposed by release().
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.SearchHistoryClearAllItemBinding
import com.zalvono.dsmail.databinding.SearchHistoryItemBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.data.search.FtsFilteredSearchHistory
import com.zalvono.dsmail.model.data.search.SearchCondition
import com.zalvono.dsmail.model.runtime.DataSourceManager
import com.zalvono.dsmail.util.alert.AlertUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/**
 * provide data for search history list
 */
class SearchHistoryAdapter @Inject constructor(
        private val context: Context,
        private val dataSourceManager: DataSourceManager,
        private val searchHistory: FtsFilteredSearchHistory): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * History rows use view type 0 and the clear-all row uses view type 1. The clear-all row
     * always reports the fixed stable id 0.
     */
    companion object {
        const val ITEM_VIEW_TYPE__HISTORY = 0x00
        const val ITEM_VIEW_TYPE__CLEAR_ALL = 0x01
        const val ITEM_ID__CLEAR_ALL = 0x00L
    }

    // layout inflater
    private val layoutInflater = LayoutInflater.from(context)
    // data
    private var conditions: ArrayList<SearchCondition> = ArrayList()
    /**
     * Holds the last text passed to filter(). It is set at once, before the asynchronous result
     * arrives, and is only used to decide whether the clear-all row is visible.
     */
    private var constraint: String? = null
    /**
     * Built during construction; the returned Filter reads context, dataSourceManager and
     * searchHistory, which are constructor properties and are therefore already set.
     */
    private val filter = generateFilter()
    // notify user actions
    private val subjectOnClickCondition: PublishSubject<SearchCondition> = PublishSubject.create()
    private val subjectOnSearchConditionDetails: PublishSubject<SearchCondition> = PublishSubject.create()
    /**
     * Carries positions of history rows whose deletion the user confirmed; the subscriber in init
     * resolves each position to a condition.
     */
    private val subjectOnDeleteAtPosition: PublishSubject<Int> = PublishSubject.create()
    private val subjectOnClearAll: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Emits whether any history rows remain, after a delete, after a clear-all and after each
     * filter result.
     */
    private val subjectOnShowRecentlySearch: PublishSubject<Boolean> = PublishSubject.create()
    // subscription
    private var disposableOnDelete: Disposable?
    private var disposableOnClearAll: Disposable?

    init {
        // Removes the condition from the stored history and from the in-memory list, then rebinds
        // the clear-all row, whose position and visibility depend on historyCount. With 3 rows,
        // deleting position 1 leaves 2, so clear-all moves from position 3 to 2 and
        // notifyItemChanged(2) runs.
        disposableOnDelete = subjectOnDeleteAtPosition
                .subscribe {
                    val item = getItem(it)
                    searchHistory.deleteSearchCondition(item)
                    conditions.remove(item)
                    notifyItemRemoved(it)
                    notifyItemChanged(clearAllPosition)
                    subjectOnShowRecentlySearch.onNext(historyCount != 0)
                }
        disposableOnClearAll = subjectOnClearAll
                .subscribe {
                    // Only the positive button of the confirmation dialog clears anything; cancel
                    // leaves the history and the list untouched.
                    AlertUtil.provideBuilder(context)
                            .setTitle(R.string.clear_all_recent_search_confirm_title)
                            .setMessage(R.string.clear_all_recent_search_confirm_content)
                            .setPositiveButton(R.string.action_clear, DialogInterface.OnClickListener { _, _ ->
                                val count = historyCount
                                // count was captured before clearing because historyCount becomes
                                // 0 after conditions.clear(). The range removal then covers every
                                // former history row, and clear-all ends up at position 0.
                                searchHistory.clearSearchCondition()
                                conditions.clear()
                                notifyItemRangeRemoved(0, count)
                                notifyItemChanged(clearAllPosition)
                                subjectOnShowRecentlySearch.onNext(false)
                            })
                            .setNegativeButton(R.string.str_cancel, null)
                            .show()
                }
        // A history row's id is the hashCode of its condition, so the id follows the condition
        // rather than the position; onDeleteItem relies on this to detect a holder that was
        // rebound while its dialog was open.
        setHasStableIds(true)
    }

    fun getObservableOnShowRecentlySearch(): Observable<Boolean> {
        return subjectOnShowRecentlySearch
    }

    fun getObservableOnSearchCondition(): Observable<SearchCondition> {
        return subjectOnClickCondition
    }

    fun getObservableOnSearchConditionDetails(): Observable<SearchCondition> {
        return subjectOnSearchConditionDetails
    }

    private val clearAllPosition get() = historyCount
    private val historyCount get() = conditions.size

    /**
     * One extra row for clear-all, so an empty history still gives a count of 1.
     */
    override fun getItemCount(): Int = historyCount + 1

    /**
     * Positions outside the list, such as the clear-all position, yield a fresh empty
     * SearchCondition instead of throwing.
     */
    private fun getItem(position: Int): SearchCondition = if (position in conditions.indices) conditions[position] else SearchCondition()

    override fun getItemId(position: Int): Long {
        return when (getItemViewType(position)) {
            ITEM_VIEW_TYPE__HISTORY -> getItem(position).hashCode().toLong()
            ITEM_VIEW_TYPE__CLEAR_ALL -> ITEM_ID__CLEAR_ALL
            else -> RecyclerView.NO_ID
        }
    }

    /**
     * Positions below historyCount are history rows and the position equal to it is clear-all. Any
     * larger position gets -1, which getItemId turns into NO_ID.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < historyCount -> ITEM_VIEW_TYPE__HISTORY
            position == historyCount -> ITEM_VIEW_TYPE__CLEAR_ALL
            else -> -1
        }
    }

    /**
     * [RecyclerView.Adapter]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        // Every viewType other than history, including -1, gets a clear-all holder.
        when (viewType) {
            ITEM_VIEW_TYPE__HISTORY -> {
                vh = HistoryViewHolder(SearchHistoryItemBinding.inflate(layoutInflater, parent, false))
                (vh as HistoryViewHolder).apply {
                    // The map runs when a click is emitted, so the position is resolved against
                    // the list as it is at that moment.
                    getObservableOnClickItem().map { getItem(it) }.subscribe(subjectOnClickCondition)
                    getObservableOnClickAdvanced().map { getItem(it) }.subscribe(subjectOnSearchConditionDetails)
                    getObservableOnClickDelete().subscribe(subjectOnDeleteAtPosition)
                }
            }
            else -> {
                vh = ClearAllViewHolder(SearchHistoryClearAllItemBinding.inflate(layoutInflater, parent, false))
                (vh as ClearAllViewHolder).apply {
                    getObservableOnClickClearAll().subscribe(subjectOnClearAll)
                }
            }
        }
        return vh
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HistoryViewHolder -> {
                // The text comes from the filter's convertResultToString, so it depends on the
                // constraint of the last published filter result.
                val isFullTextSearch = searchHistory.isWithFullTextSearch
                val item = getItem(position)
                val str = filter.convertResultToString(item)
                val isAdvanced = item.isWithAdvancedSearch(isFullTextSearch)
                holder.apply {
                    onBind(str, isAdvanced)
                }
            }
            is ClearAllViewHolder -> {
                // With constraint "" and 2 rows the clear-all row shows; with constraint "abc" or
                // with no rows it is gone.
                val show = TextUtils.isEmpty(constraint) && historyCount > 0
                holder.apply {
                    setVisibility(show)
                }
            }
        }
    }

    /**
     * Turns row clicks, long clicks and clicks on the advanced icon into bindingAdapterPosition
     * emissions on three subjects. Long clicks first ask for confirmation.
     */
    class HistoryViewHolder(private val itemViewBinding: SearchHistoryItemBinding): RecyclerView.ViewHolder(itemViewBinding.root) {

        private val subjectOnClickItem: PublishSubject<Int> = PublishSubject.create()
        private val subjectOnClickAdvanced: PublishSubject<Int> = PublishSubject.create()
        private val subjectOnClickDelete: PublishSubject<Int> = PublishSubject.create()

        /**
         * False while the row uses the flat LC15 fallback; onBind then retries the list item
         * drawable on every bind.
         */
        private var isBackgroundWithStatus = true

        private val itemLayout get() = itemViewBinding.itemLayout
        private val searchContent get() = itemViewBinding.tvSearchContent
        private val searchAdvanced get() = itemViewBinding.ivSearchAdvanced

        init {
            // A row layout that is not opaque gets a plain LC15 drawable as its background.
            if (!itemLayout.isOpaque) {
                val color = ContextCompat.getDrawable(itemView.context, R.color.LC15)
                itemLayout.background = color
                isBackgroundWithStatus = false
            }
            itemLayout.setOnClickListener {
                onClickItem()
            }
            // Returning true consumes the long click, so no ordinary click follows it.
            itemLayout.setOnLongClickListener {
                onDeleteItem(it)
                true
            }
            searchAdvanced.setOnClickListener {
                onClickAdvanced()
            }
        }

        fun getObservableOnClickItem(): Observable<Int> {
            return subjectOnClickItem
        }

        fun getObservableOnClickAdvanced(): Observable<Int> {
            return subjectOnClickAdvanced
        }

        fun getObservableOnClickDelete(): Observable<Int> {
            return subjectOnClickDelete
        }

        private fun onClickItem() {
            // NO_POSITION occurs while the holder is removed or awaiting layout; such clicks are
            // dropped.
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                subjectOnClickItem.onNext(position)
            }
        }

        private fun onClickAdvanced() {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                subjectOnClickAdvanced.onNext(position)
            }
        }

        private fun onDeleteItem(view: View) {
            // The position is checked when the long click happens and read again if the deletion
            // is confirmed.
            val position = bindingAdapterPosition
            // The id is captured so that the confirm handler can tell whether this holder still
            // shows the same condition.
            val id = itemId
            if (position != RecyclerView.NO_POSITION) {
                AlertUtil.provideBuilder(view.context)
                        .setMessage(R.string.confirm_delete_this)
                        .setPositiveButton(R.string.action_delete, DialogInterface.OnClickListener { _, _ ->
                            // The position is read again on confirm, and only emitted while the
                            // holder still shows the same entry.
                            val current = bindingAdapterPosition
                            if (current != RecyclerView.NO_POSITION && itemId == id) {
                                subjectOnClickDelete.onNext(current)
                            }
                        })
                        .setNegativeButton(R.string.str_cancel, null)
                        .show()
            }
        }

        /**
         * Sets the row text and shows the advanced icon only for advanced conditions.
         */
        fun onBind(conditionText: CharSequence, isAdvancedSearch: Boolean) {
            searchContent.text = conditionText
            searchAdvanced.setVisibleOrGone(isAdvancedSearch)
            // Tries listitem_background and keeps it only if the layout then reports opaque;
            // otherwise the previous background is restored and the next bind tries again.
            if (!isBackgroundWithStatus) {
                val context = itemLayout.context
                val background = itemLayout.background
                itemLayout.background = context.getDrawable(R.drawable.listitem_background)
                isBackgroundWithStatus = itemLayout.isOpaque
                if (!isBackgroundWithStatus) {
                    itemLayout.background = background
                }
            }
        }
    }

    class ClearAllViewHolder(itemViewBinding: SearchHistoryClearAllItemBinding): RecyclerView.ViewHolder(itemViewBinding.root) {

        private val subjectOnClickClearAll: PublishSubject<Boolean> = PublishSubject.create()

        init {
            itemViewBinding.clearAll.setOnClickListener {
                // Emits true on each click; the adapter's subscriber ignores the value and always
                // opens the confirmation dialog.
                subjectOnClickClearAll.onNext(true)
            }
        }

        fun getObservableOnClickClearAll(): Observable<Boolean> {
            return subjectOnClickClearAll
        }

        fun setVisibility(visible: Boolean) {
            itemView.setVisibleOrGone(visible)
        }
    }


    /**
     * Runs matching on searchHistory's full list and publishes the matches into the adapter's
     * conditions.
     */
    private fun generateFilter(): Filter {
        return object: Filter() {

            /**
             * Separate from the adapter's constraint. It changes only in publishResults, so the
             * display text always matches the list being shown.
             */
            private var constraint: String = ""

            private fun listByConstraint(constraint: CharSequence?): Collection<SearchCondition> {
                // Matching uses the trimmed text, while display uses it untrimmed.
                val text = constraint?.toString() ?: ""
                // Empty or null text returns the whole history. Otherwise, with input "  ab ",
                // matching uses "ab", while the text stored for display stays "  ab ".
                val list = searchHistory.getConditions()
                if (TextUtils.isEmpty(text)) {
                    return list
                }
                val targetPattern = text.trim()
                return list.filter {
                    it.containsConstraint(context, dataSourceManager, targetPattern)
                }
            }

            override fun convertResultToString(resultValue: Any?): CharSequence {
                // Anything that is not a SearchCondition converts to an empty string.
                val condition = resultValue as? SearchCondition ?: return ""
                return if (constraint.isNotEmpty()) {
                    condition.getConditionStringWithConstraint(context, dataSourceManager, constraint)
                } else {
                    condition.getConditionStringWithoutConstraint(context, dataSourceManager)
                }
            }

            /**
             * Android's Filter calls this on its worker thread, so searchHistory is read off the
             * main thread here.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val list = listByConstraint(constraint)
                return FilterResults().apply {
                    count = list.size
                    values = list
                }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // A null result or null values leaves the current list as it is. Elements that are
                // not SearchCondition are dropped below.
                val values: Collection<*> = results?.values as? Collection<*> ?: return
                val conditions = ArrayList<SearchCondition>()
                values.forEach {
                    if (it is SearchCondition) {
                        conditions.add(it)
                    }
                }
                // Stored so that convertResultToString shows matches against the same text.
                this.constraint = constraint?.toString() ?: ""
                // Fills the existing list in place rather than assigning a new one.
                this@SearchHistoryAdapter.conditions.clear()
                this@SearchHistoryAdapter.conditions.addAll(conditions)
                subjectOnShowRecentlySearch.onNext(conditions.isNotEmpty())
                // A full refresh is used because any row may change, including the clear-all row's
                // visibility.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The adapter's constraint is stored synchronously, while the list itself changes only when
     * the asynchronous filtering publishes its result.
     */
    fun filter(constraint: String?) {
        this.constraint = constraint
        filter.filter(constraint)
    }

    /**
     * release resource
     */
    fun release() {
        // After release, delete and clear-all actions no longer do anything, because their
        // subjects have no subscriber left.
        disposableOnDelete?.dispose()
        disposableOnDelete = null
        disposableOnClearAll?.dispose()
        disposableOnClearAll = null
    }

}
