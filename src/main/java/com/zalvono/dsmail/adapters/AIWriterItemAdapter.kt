/*
 * Shows AIItem entries as icon-and-title rows in a RecyclerView and passes taps to a
 * caller-supplied callback. Instances come only from the two companion factories, which decide
 * whether each row wraps its width. One adapter-wide enabled flag, changed through setEnable, is
 * applied to every row at bind time. Each view holder keeps the item it last bound, so its click
 * listener, set once at creation, reports the item currently shown.
 */
package com.zalvono.dsmail.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.databinding.ItemAiWriterBinding
import com.zalvono.dsmail.ext.setEnabledStateAndAlpha

class AIWriterItemAdapter private constructor(
    // Called when user clicks the AI item.
    val onItemClick: (AIItem) -> Unit,
    // Whether the adapter is created for displaying suggestion page. If yes, item view should wrap
    // its content.
    private val isForSuggestionPage: Boolean
) :
    ListAdapter<AIItem, AIWriterItemAdapter.ItemViewHolder>(DIFF_CALLBACK) {

    companion object {
        fun newInstanceForAssistantPage(onItemClick: (AIItem) -> Unit): AIWriterItemAdapter {
            return AIWriterItemAdapter(onItemClick, false)
        }

        /**
         * Item view width will wrap content different from newInstanceForAssistantPage()
         */
        fun newInstanceForSuggestionPage(onItemClick: (AIItem) -> Unit): AIWriterItemAdapter {
            return AIWriterItemAdapter(onItemClick, true)
        }

        /**
         * Both checks compare whole items with equals, so an edited item is not matched to its old
         * version and the diff treats it as a removal plus an insertion.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<AIItem> =
            object : DiffUtil.ItemCallback<AIItem>() {
                override fun areItemsTheSame(oldItem: AIItem, newItem: AIItem): Boolean {
                    return oldItem == newItem
                }

                override fun areContentsTheSame(oldItem: AIItem, newItem: AIItem): Boolean {
                    return oldItem == newItem
                }
            }
    }

    private var isEnabled: Boolean = true

    fun setEnable(isEnabled: Boolean) {
        this.isEnabled = isEnabled
        // The flag is not part of the diffed list, so submitting the same list would find no
        // change; a full rebind is needed to restyle every visible row.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val viewBinding = ItemAiWriterBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemViewHolder(viewBinding, isForSuggestionPage, onItemClick)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item: AIItem = getItem(position)
        holder.bind(item, isEnabled)
    }

    class ItemViewHolder(
        val viewBinding: ItemAiWriterBinding,
        shouldItemViewWrapContent: Boolean,
        val onItemClick: (AIItem) -> Unit
    ) : RecyclerView.ViewHolder(viewBinding.root) {
        private var currentAIItem: AIItem? = null

        init {
            // The listener reads currentAIItem at click time, so a recycled holder reports its
            // newest item, and a tap before any bind does nothing.
            itemView.setOnClickListener {
                currentAIItem?.let {
                    onItemClick.invoke(it)
                }
            }

            if (shouldItemViewWrapContent) {
                // For suggestion list on the suggestion page, the width of item view wrap its content.
                setItemViewWrapContent()
            }
        }

        fun bind(aiItem: AIItem, isEnabled: Boolean) {
            currentAIItem = aiItem

            viewBinding.icon.setImageResource(aiItem.iconRes)
            viewBinding.title.setText(aiItem.titleRes)
            itemView.setEnabledStateAndAlpha(isEnabled)
        }

        private fun setItemViewWrapContent() {
            // Inflating with the RecyclerView as parent gives the root RecyclerView.LayoutParams,
            // which this cast relies on; only the width changes, and the height stays as the
            // layout set it.
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            params.width = RecyclerView.LayoutParams.WRAP_CONTENT
            itemView.layoutParams = params
        }
    }
}
