/*
 * Shows a fixed list of six swipe actions in a RecyclerView, puts a check mark on the row that
 * equals the preselected category, and passes any tapped action to the supplied lambda.
 * onCreateViewHolder inflates one summary row, onBindViewHolder hands that row the action at its
 * position, and the row's click listener calls back through notifyOnChooseAction.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.databinding.ItemSwipeOptionSummaryBinding
import com.zalvono.dsmail.util.setVisibleOrInvisible
import com.zalvono.dsmail.widget.swipe.SwipeActionCategory

class ChooseSwipeActionAdapter(
    private val context: Context,
    private val swipeActionCategory: SwipeActionCategory?,
    private val onClickAction: (SwipeActionCategory) -> Unit,
) : RecyclerView.Adapter<ChooseSwipeActionAdapter.SwipeActionViewHolder>() {

    /**
     * The order of this list sets the display order and, through getItemId, each row's stable id.
     */
    private val actionList = listOf(
        SwipeActionCategory.Archive,
        SwipeActionCategory.Delete,
        SwipeActionCategory.ToggleRead,
        SwipeActionCategory.Move,
        SwipeActionCategory.Label,
        SwipeActionCategory.ToggleSpam
    )

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwipeActionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemSwipeOptionSummaryBinding.inflate(inflater, parent, false)
        return SwipeActionViewHolder(binding)
    }

    override fun onBindViewHolder(itemViewHolder: SwipeActionViewHolder, position: Int) {
        itemViewHolder.bindAction(actionList[position])
    }

    override fun getItemCount(): Int = actionList.size

    private fun notifyOnChooseAction(swipeActionCategory: SwipeActionCategory) {
        onClickAction(swipeActionCategory)
    }

    /**
     * The position can serve as a stable id because actionList is a fixed list that never changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class SwipeActionViewHolder(private val itemViewBinding: ItemSwipeOptionSummaryBinding) : RecyclerView.ViewHolder(itemViewBinding.root) {

        fun bindAction(swipeAction: SwipeActionCategory) {
            itemViewBinding.apply {
                // The listener is set again on every bind, so a recycled holder reports the action
                // it now shows and not the one it showed before.
                itemLayout.setOnClickListener {
                    notifyOnChooseAction(swipeAction)
                }

                tvItemTitle.setText(swipeAction.titleResId)
                lvIcon.backgroundTintList = context.getColorStateList(swipeAction.colorResId)
                // Only the row equal to the preselected category gets the check; when the
                // preselected category is null, no row matches.
                ivCheck.setVisibleOrInvisible(swipeAction == swipeActionCategory)
            }
        }
    }
}
