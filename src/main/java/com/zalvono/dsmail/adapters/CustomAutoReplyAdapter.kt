/*
 * Shows CustomAutoReply entries in a RecyclerView, each row giving the subject and a formatted
 * sender line, and passes taps and long presses to the one callback given at construction. The
 * list arrives through ListAdapter, and DIFF_CALLBACK matches rows by sender and rebinds a row
 * when its value no longer compares equal. Each view holder sets its listeners once in init and
 * keeps the item it last bound, so a click reports whatever the row currently shows.
 */
package com.zalvono.dsmail.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemCustomReplyBinding
import com.zalvono.dsmail.model.autoreply.CustomAutoReply

class CustomAutoReplyAdapter(
    private val onItemClicked: (ClickType) -> Unit
) : ListAdapter<CustomAutoReply, CustomAutoReplyAdapter.CustomReplyViewHolder>(DIFF_CALLBACK) {

    /**
     * Wrapping the item in a subtype lets a single callback tell a tap from a long press with a
     * type check.
     */
    sealed class ClickType(val customAutoReply: CustomAutoReply) {
        class ShortClick(customAutoReply: CustomAutoReply) : ClickType(customAutoReply)

        class LongClick(customAutoReply: CustomAutoReply) : ClickType(customAutoReply)
    }

    class CustomReplyViewHolder(
        val viewBinding: ItemCustomReplyBinding,
        private val onItemClicked: (ClickType) -> Unit
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        private val context = viewBinding.root.context
        private val title = viewBinding.title
        private val mailFrom = viewBinding.mailFrom
        /**
         * Overwritten on every bind, so the listeners set once in init report the item the row
         * shows now, not the one it held when it was created.
         */
        private var currentCustomAutoReply = CustomAutoReply("", "", "")

        fun bind(customAutoReply: CustomAutoReply) {
            title.text = customAutoReply.subject
            mailFrom.text = context.getString(R.string.mail_from_with_sender, customAutoReply.sender)
            currentCustomAutoReply = customAutoReply
        }

        init {
            itemView.setOnClickListener {
                onItemClicked.invoke(ClickType.ShortClick(currentCustomAutoReply))
            }

            itemView.setOnLongClickListener {
                onItemClicked.invoke(ClickType.LongClick(currentCustomAutoReply))
                // Returning true consumes the long press, so Android does not also deliver a
                // normal click after it.
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomReplyViewHolder {
        return CustomReplyViewHolder(ItemCustomReplyBinding.inflate(LayoutInflater.from(parent.context), parent, false), onItemClicked)
    }

    override fun onBindViewHolder(holder: CustomReplyViewHolder, position: Int) {
        val customAutoReply = getItem(position)
        holder.bind(customAutoReply)
    }

    companion object {

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CustomAutoReply>() {

            override fun areItemsTheSame(oldItem: CustomAutoReply, newItem: CustomAutoReply): Boolean {
                // Identity is the sender alone, so two entries with the same sender are treated as
                // one item by the diff.
                return oldItem.sender == newItem.sender
            }

            override fun areContentsTheSame(oldItem: CustomAutoReply, newItem: CustomAutoReply): Boolean {
                // Uses CustomAutoReply's equals, so any difference it reports makes the row
                // rebind.
                return oldItem == newItem
            }

        }

    }
}
