package com.zalvono.dsmail.adapters

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder
import com.zalvono.dsmail.databinding.ItemQuickReplyTemplateBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.data.QuickReplyTemplateDataSet
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionDefault
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionMoveToSwipedDirection
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Quick reply templates, in two data sets: the normal set is what is shown and saved outside edit
 * mode; the batch set is the working copy that edit mode changes (text, order, deletions). Done
 * copies the batch into the normal set (setBatchToNormal); entering edit mode and cancelling reset
 * the batch from the normal set (setNormalToBatch).
 *
 * In edit mode rows are dragged by their handle and deleted with their delete icon; nothing is
 * saved until Done. Outside edit mode a row swipes left to show its delete action, which removes
 * the row and asks the owner to save at once through observableRequestSaveData.
 */
class QuickReplyTemplateAdapter : RecyclerView.Adapter<QuickReplyTemplateAdapter.ViewHolder>(),
        DraggableItemAdapter<QuickReplyTemplateAdapter.ViewHolder>,
        SwipeableItemAdapter<QuickReplyTemplateAdapter.ViewHolder> {

    private val normalDataSet = QuickReplyTemplateDataSet()
    private val batchDataSet = QuickReplyTemplateDataSet()

    private var editMode = false

    private val subjectRequestSaveData: Subject<Unit> = PublishSubject.create()
    val observableRequestSaveData: Observable<Unit> = subjectRequestSaveData

    init {
        // Drag-and-drop and swipe need stable ids; each item carries the id its data set gave it.
        setHasStableIds(true)
    }

    fun isEditMode(): Boolean = editMode

    /**
     * The set the list currently shows: the batch in edit mode, the normal set otherwise.
     */
    fun getDataSet(): QuickReplyTemplateDataSet = if (editMode) batchDataSet else normalDataSet

    fun setIsEdit(isEdit: Boolean) {
        editMode = isEdit
        notifyDataSetChanged()
    }

    /**
     * A null data set shows an empty list.
     */
    fun swapContent(dataSet: QuickReplyTemplateDataSet?) {
        normalDataSet.setDataSet(dataSet ?: QuickReplyTemplateDataSet())
        batchDataSet.setDataSet(normalDataSet)
        notifyDataSetChanged()
    }

    fun setNormalToBatch() {
        batchDataSet.setDataSet(normalDataSet)
        notifyDataSetChanged()
    }

    fun setBatchToNormal() {
        normalDataSet.setDataSet(batchDataSet)
        notifyDataSetChanged()
    }

    /**
     * The new template goes to the top of the shown set.
     */
    fun addItem(template: String) {
        getDataSet().prependItem(template)
        notifyItemInserted(0)
    }

    private fun removeItem(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        getDataSet().removeItem(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = getDataSet().getItemCount()

    override fun getItemId(position: Int): Long = getDataSet().getItemIdAt(position).toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemQuickReplyTemplateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getDataSet().getItemAt(position), editMode)
    }

    // Drag and drop, in edit mode only and from the drag handle
    override fun onCheckCanStartDrag(holder: ViewHolder, position: Int, x: Int, y: Int): Boolean {
        if (!editMode) return false
        val rect = Rect()
        holder.dragHandle.getHitRect(rect)
        return rect.contains(x, y)
    }

    override fun onGetItemDraggableRange(holder: ViewHolder, position: Int): ItemDraggableRange? = null

    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) return
        getDataSet().moveItem(fromPosition, toPosition)
    }

    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean = true

    override fun onItemDragStarted(position: Int) {
        notifyDataSetChanged()
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        notifyDataSetChanged()
    }

    // Swipe to the delete action, outside edit mode only
    override fun onGetSwipeReactionType(holder: ViewHolder, position: Int, x: Int, y: Int): Int {
        return if (editMode) SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_BOTH_H
        else SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT
    }

    override fun onSwipeItemStarted(holder: ViewHolder, position: Int) {
        notifyItemChanged(position)
    }

    override fun onSetSwipeBackground(holder: ViewHolder, position: Int, type: Int) {
    }

    override fun onSwipeItem(holder: ViewHolder, position: Int, result: Int): SwipeResultAction {
        // A completed swipe leaves the row open on its delete action; otherwise it slides back.
        return when (result) {
            SwipeableItemConstants.RESULT_SWIPED_LEFT -> SynoSwipeResultActionMoveToSwipedDirection()
            else -> SynoSwipeResultActionDefault()
        }
    }

    inner class ViewHolder(private val binding: ItemQuickReplyTemplateBinding) : AbstractDraggableSwipeableItemViewHolder(binding.root) {

        val dragHandle: View get() = binding.dragHandle

        private var boundItem: QuickReplyTemplateDataSet.QuickReplyTemplateItem? = null

        init {
            // Text typed in edit mode goes straight into the bound batch item.
            binding.etQuickReplyTemplate.doAfterTextChanged { text ->
                val item = boundItem ?: return@doAfterTextChanged
                if (editMode) item.content = text?.toString() ?: ""
            }
            binding.delete.setOnClickListener { removeItem(bindingAdapterPosition) }
            binding.swipeDeleteLayout.setOnClickListener {
                swipeItemHorizontalSlideAmount = 0f
                removeItem(bindingAdapterPosition)
                subjectRequestSaveData.onNext(Unit)
            }
        }

        fun bind(item: QuickReplyTemplateDataSet.QuickReplyTemplateItem, isEdit: Boolean) {
            boundItem = null
            binding.etQuickReplyTemplate.setText(item.content)
            boundItem = item
            binding.etQuickReplyTemplate.isEnabled = isEdit
            binding.delete.setVisibleOrGone(isEdit)
            binding.dragHandle.setVisibleOrGone(isEdit)
            binding.swipeDeleteLayout.setVisibleOrGone(!isEdit)
        }

        override fun getSwipeableContainerView(): View = binding.itemLayout

        /**
         * The row opens as far as the delete action is wide (a negative fraction of the row's
         * width); a row not laid out yet does not swipe.
         */
        override fun getMaxLeftSwipeAmount(): Float {
            val width = binding.itemLayout.width
            if (width == 0) return 0f
            return (binding.swipeDeleteLayout.spaceMiddle.right - width) * 1f / width
        }
    }
}
