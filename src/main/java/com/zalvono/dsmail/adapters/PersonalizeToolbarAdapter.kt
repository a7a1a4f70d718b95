/*
 * Backs a drag-to-reorder list of toolbar items, in which a DIVIDER item separates the first
 * toolbar line from the rest. The item list is built once in init from the helper's complete list,
 * and the divider position is found there. A drag runs as onGetItemDraggableRange, then
 * onCheckCanStartDrag, onMoveItem and onCheckCanDrop, and finally onItemDragFinished. Moves are
 * staged in mDraggedList, and mItemList is replaced only when a drag finishes successfully.
 * onCheckCanDrop and onMoveItem keep the first line at 3 items whenever the divider sits at index
 * 3 or later.
 */
package com.zalvono.dsmail.adapters

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.PersonalizeToolbarHelper
import com.zalvono.dsmail.util.moveSwap

class PersonalizeToolbarAdapter(itemsInOrder: List<PersonalizeToolbarHelper.Item>? = null)
    : RecyclerView.Adapter<PersonalizeToolbarAdapter.ViewHolder>(), DraggableItemAdapter<PersonalizeToolbarAdapter.ViewHolder> {

    /**
     * Number of toolbar icons showing on the first line
     */
    private var mDividerIndex = 3
    /**
     * Committed order. itemList hands out a copy of it, so callers cannot change it.
     */
    private var mItemList: ArrayList<PersonalizeToolbarHelper.Item> = ArrayList()
    private var mDraggedList: ArrayList<PersonalizeToolbarHelper.Item> = ArrayList()

    val itemList: List<PersonalizeToolbarHelper.Item>
        get() = ArrayList(mItemList)

    init {
        setHasStableIds(true)
        mItemList.addAll(PersonalizeToolbarHelper.getCompleteItemList(itemsInOrder))
        // indexOf gives -1 when no DIVIDER is present, and then every ">= 3" check below fails, so
        // no first-line limit applies.
        mDividerIndex = findDivider()
        notifyDataSetChanged()
    }

    private fun findDivider(): Int {
        return mItemList.indexOf(PersonalizeToolbarHelper.Item.DIVIDER)
    }

    private fun getItem(position: Int): PersonalizeToolbarHelper.Item? {
        return mItemList.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

    override fun getItemId(position: Int): Long {
        // The title resource doubles as a stable id. Position is used only when there is no item
        // at that position.
        return getItem(position)?.titleRes?.toLong() ?: position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Any non-action item, in practice the divider, gets the divider layout. An out-of-range
        // position falls back to the action type.
        return if (item != null && !item.isAction) ITEM_TYPE_DIVIDER else ITEM_TYPE_ACTION
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ITEM_TYPE_ACTION -> {
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rv_toolbar_action, parent, false)
                        .let { ViewHolder.Action(it) }
            }
            ITEM_TYPE_DIVIDER -> {
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rv_toolbar_divider, parent, false)
                        .let { ViewHolder.Divider(it) }
            }
            else -> throw IllegalArgumentException("PersonalizeToolbarAdapter create view holder with invalid item type")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let { holder.bindView(it) }
    }

    override fun onGetItemDraggableRange(holder: ViewHolder, position: Int): ItemDraggableRange? {
        // Remember where the divider is before dragging starts
        mDividerIndex = findDivider()

        // Returning null means this adapter sets no range limit. The real limits come from
        // onCheckCanDrop and onMoveItem.
        return null
    }

    override fun onCheckCanStartDrag(holder: ViewHolder, position: Int, x: Int, y: Int): Boolean {
        // Only action rows can be dragged, and only when the touch lands inside the drag handle's
        // hit rectangle.
        val action = (holder as? ViewHolder.Action) ?: return false
        val rect = Rect()
        action.dragHandler.getHitRect(rect)
        return rect.contains(x, y)
    }

    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) return

        // Every call starts over from a fresh copy of the committed list, because mItemList is not
        // changed until onItemDragFinished.
        mDraggedList = ArrayList(mItemList)

        // Avoid moving divider into first line
        if (mDividerIndex >= 3 &&
                fromPosition >= 3 &&
                toPosition < 3) {
            // Pull up the divider to bottom of the first line
            mDraggedList.moveSwap(2, 3)
        }

        // Work on the dragged copy; mItemList is replaced when the drag finishes
        mDraggedList.moveSwap(fromPosition, toPosition)
    }

    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
        // Fix toolbar to have only 3 icons on first line
        return mDividerIndex < 3 ||
                draggingPosition < 3 ||
                dropPosition != 3
    }

    override fun onItemDragStarted(position: Int) {

    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        if (fromPosition == toPosition) return
        if (result) {
            // The staged copy is committed only when the drop succeeded. A failed drag leaves the
            // previous order in place.
            mItemList = mDraggedList
            notifyDataSetChanged()
        }
    }

    /**
     * The private constructor limits subclasses to the nested Action and Divider holders.
     */
    abstract class ViewHolder private constructor(rootView: View) : AbstractDraggableItemViewHolder(rootView) {

        abstract fun bindView(item: PersonalizeToolbarHelper.Item)

        class Action(rootView: View) : ViewHolder(rootView) {

            private val icon: ImageView = rootView.findViewById(R.id.rv_icon)

            private val title: TextView = rootView.findViewById(R.id.rv_title)

            // Public so that onCheckCanStartDrag can hit-test the touch point against it.
            val dragHandler: View = rootView.findViewById(R.id.drag_handle)

            override fun bindView(item: PersonalizeToolbarHelper.Item) {
                icon.setImageResource(item.iconRes)
                title.setText(item.titleRes)
            }
        }

        class Divider(rootView: View) : ViewHolder(rootView) {

            override fun bindView(item: PersonalizeToolbarHelper.Item) {
                // Do nothing
            }

        }
    }

    companion object {
        /**
         * Values returned by getItemViewType and matched in onCreateViewHolder. Any other value
         * makes onCreateViewHolder throw.
         */
        const val ITEM_TYPE_ACTION = 0
        const val ITEM_TYPE_DIVIDER = 1
    }
}
