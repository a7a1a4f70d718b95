/*
 * Shows calendar search history entries and a clear-all entry in a RecyclerView, and turns taps
 * into Click values passed to the onClick callback. Items arrive through ListAdapter's submitList,
 * and the diff callback decides which rows count as the same item and which need rebinding. Each
 * item type maps to its own view type and holder. Listeners are attached once, when a holder is
 * created, and history rows read their text back from the bound view at click time.
 */
package com.zalvono.dsmail.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.SearchHistoryClearAllItemBinding
import com.zalvono.dsmail.databinding.SearchHistoryItemBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.viewmodel.CalendarSearchHistoryItem

class CalendarSearchHistoryAdapter(
    val onClick: (Click) -> Unit,
) : ListAdapter<CalendarSearchHistoryItem, RecyclerView.ViewHolder>(
    CalendarSearchHistoryDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            TYPE_NORMAL_HISTORY -> {
                SearchHistoryViewHolder(
                    SearchHistoryItemBinding.inflate(layoutInflater, parent, false)
                ).apply {
                    // Reads text from the TextView at click time, so a recycled holder reports
                    // whichever entry it currently shows.
                    itemView.setOnClickListener {
                        onClick(Click.SearchHistory(text = text))
                    }
                    // A long press asks to delete this single entry. Returning true consumes the
                    // event, so no click follows.
                    itemView.setOnLongClickListener {
                        onClick(Click.ClearHistory(text = text))
                        true
                    }
                }
            }

            TYPE_CLEAR_ALL -> {
                ClearAllViewHolder(
                    SearchHistoryClearAllItemBinding.inflate(layoutInflater, parent, false)
                ).apply {
                    itemView.setOnClickListener {
                        onClick(Click.ClearAllHistory)
                    }
                }
            }

            else -> {
                // Reached only if getItemViewType returns something other than the two constants.
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
    }

    /**
     * Clear-all rows have nothing to bind. A history holder given a non-history item is left as it
     * was.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is SearchHistoryViewHolder -> if (item is CalendarSearchHistoryItem.SearchHistory) {
                holder.bind(item)
            }
        }
    }

    /**
     * The when has no else branch, so adding a subtype of CalendarSearchHistoryItem requires a new
     * view type here.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is CalendarSearchHistoryItem.SearchHistory -> TYPE_NORMAL_HISTORY
        is CalendarSearchHistoryItem.ClearAll -> TYPE_CLEAR_ALL
    }

    private class SearchHistoryViewHolder(
        viewBinding: SearchHistoryItemBinding,
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        val textView: TextView = viewBinding.tvSearchContent

        init {
            // Hides the ivSearchAdvanced view, which this list never shows.
            viewBinding.ivSearchAdvanced.setVisibleOrGone(false)
        }

        /**
         * Plain text of the row, so any highlight spans set in bind are dropped.
         */
        val text: String get() = textView.text.toString()

        fun bind(searchHistory: CalendarSearchHistoryItem.SearchHistory) {
            textView.text = searchHistory.toHighlightSpannable(
                ContextCompat.getColor(itemView.context, R.color.search_history_black)
            )
        }
    }

    private class ClearAllViewHolder(
        viewBinding: SearchHistoryClearAllItemBinding,
    ) : RecyclerView.ViewHolder(viewBinding.root)

    private class CalendarSearchHistoryDiffCallback : DiffUtil.ItemCallback<CalendarSearchHistoryItem>() {
        override fun areItemsTheSame(
            oldItem: CalendarSearchHistoryItem,
            newItem: CalendarSearchHistoryItem,
        ): Boolean {
            // A ClearAll on either side matches only another ClearAll. Two history entries are the
            // same item when their text matches; for example, "meeting" stays one row even if
            // other fields differ, and areContentsTheSame then reports that as a change.
            return when {
                // compare singleton by ==
                oldItem is CalendarSearchHistoryItem.ClearAll ||
                        newItem is CalendarSearchHistoryItem.ClearAll -> {
                    oldItem == newItem
                }

                else -> {
                    (oldItem as? CalendarSearchHistoryItem.SearchHistory)?.text ==
                            (newItem as? CalendarSearchHistoryItem.SearchHistory)?.text
                }
            }
        }

        /**
         * Relies on the equals of CalendarSearchHistoryItem, so a difference in any compared field
         * rebinds the row.
         */
        override fun areContentsTheSame(
            oldItem: CalendarSearchHistoryItem,
            newItem: CalendarSearchHistoryItem,
        ): Boolean = oldItem == newItem
    }

    sealed interface Click {
        data class SearchHistory(
            val text: String,
        ) : Click

        data class ClearHistory(
            val text: String,
        ) : Click

        object ClearAllHistory : Click
    }

    companion object {
        const val TYPE_NORMAL_HISTORY = 0
        const val TYPE_CLEAR_ALL = 1
    }
}
