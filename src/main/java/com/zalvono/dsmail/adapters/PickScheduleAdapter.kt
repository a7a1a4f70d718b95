/*
 * Shows a list of ScheduleOption rows, each with a title, a detail line and a check mark, and
 * passes the tapped row's ScheduleType to onItemClicked. New lists come in through ListAdapter's
 * submitList, and ScheduleItemDiffCallback decides which rows are the same and which have changed,
 * so a ViewHolder is re-bound only when its option differs.
 */
package com.zalvono.dsmail.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.databinding.ItemSelectableBinding
import com.zalvono.dsmail.ext.setVisibleOrInvisible
import com.zalvono.dsmail.viewmodel.ScheduleOption
import com.zalvono.dsmail.viewmodel.ScheduleType

class PickScheduleAdapter(val onItemClicked: (type: ScheduleType) -> Unit) :
    ListAdapter<ScheduleOption, PickScheduleAdapter.ViewHolder>(ScheduleItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemSelectableBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ScheduleItemDiffCallback : DiffUtil.ItemCallback<ScheduleOption>() {
        override fun areItemsTheSame(oldItem: ScheduleOption, newItem: ScheduleOption): Boolean {
            // Rows are matched by type alone, so two options with the same ScheduleType count as
            // the same row.
            return oldItem.type == newItem.type
        }

        override fun areContentsTheSame(oldItem: ScheduleOption, newItem: ScheduleOption): Boolean {
            // Any difference reported by ScheduleOption's equals makes DiffUtil re-bind this row
            // in place rather than treat it as a new one.
            return oldItem == newItem
        }
    }

    inner class ViewHolder(binding: ItemSelectableBinding) : RecyclerView.ViewHolder(binding.root) {

        private val titleView = binding.title
        private val subtitleView = binding.subtitle
        private val ivCheck = binding.check

        fun bind(option: ScheduleOption) {
            with(itemView.context) {
                titleView.text = option.getTitle(this)
                subtitleView.text = option.getDetail(this)
            }
            ivCheck.setVisibleOrInvisible(option.isSelected)
            // The listener is replaced on every bind, so a recycled holder reports the type of the
            // option it now shows.
            itemView.setOnClickListener { onItemClicked(option.type) }
        }
    }
}
