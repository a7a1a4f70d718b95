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
 * Outside edit mode a row swipes left to show its delete button; deleting there asks the owner to
 * save at once through observableRequestSaveData. In edit mode rows are dragged by their handle and
 * deleted with their delete icon; nothing is saved until Done.
 */
class QuickReplyTemplateAdapter : RecyclerView.Adapter<QuickReplyTemplateAdapter.ViewHolder>(),
        DraggableItemAdapter<QuickReplyTemplateAdapter.ViewHolder>,
        SwipeableItemAdapter<QuickReplyTemplateAdapter.ViewHolder> {

    private val normalDataSet = QuickReplyTemplateDataSet()
    private val batchDataSet = QuickReplyTemplateDataSet()
    private var isEdit = false

    private val subjectRequestSaveData: Subject<Unit> = PublishSubject.create()
    val observableRequestSaveData: Observable<Unit> = subjectRequestSaveData

    init {
        // Drag-and-drop needs stable ids; the data set gives every item its own id.
        setHasStableIds(true)
    }

    /**
     * The set the list currently shows: the batch in edit mode, the normal set otherwise.
     */
    fun getDataSet(): QuickReplyTemplateDataSet = if (isEdit) batchDataSet else normalDataSet

    fun isEditMode(): Boolean = isEdit

    fun setIsEdit(isEdit: Boolean) {
        this.isEdit = isEdit
        notifyDataSetChanged()
    }

    /**
     * A null data set leaves the list empty.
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
        holder.bind(getDataSet().getItemAt(position), isEdit)
    }

    // Drag and drop, in edit mode only and from the drag handle
    override fun onCheckCanStartDrag(holder: ViewHolder, position: Int, x: Int, y: Int): Boolean {
        if (!isEdit) return false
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

    // Swipe to delete, outside edit mode only
    override fun onGetSwipeReactionType(holder: ViewHolder, position: Int, x: Int, y: Int): Int {
        return if (isEdit) SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY else SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT
    }

    override fun onSwipeItemStarted(holder: ViewHolder, position: Int) {
        notifyDataSetChanged()
    }

    override fun onSetSwipeBackground(holder: ViewHolder, position: Int, type: Int) {
    }

    override fun onSwipeItem(holder: ViewHolder, position: Int, result: Int): SwipeResultAction? {
        // A left swipe stays open to show the delete button; anything else slides back.
        return if (result == SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            SynoSwipeResultActionMoveToSwipedDirection()
        } else {
            SynoSwipeResultActionDefault()
        }
    }

    inner class ViewHolder(private val binding: ItemQuickReplyTemplateBinding) : AbstractDraggableSwipeableItemViewHolder(binding.root) {

        val dragHandle: View get() = binding.dragHandle

        private var boundItem: QuickReplyTemplateDataSet.QuickReplyTemplateItem? = null

        init {
            // Text typed in edit mode goes straight into the bound batch item.
            binding.etQuickReplyTemplate.doAfterTextChanged { text ->
                val item = boundItem ?: return@doAfterTextChanged
                if (isEdit) item.content = text?.toString() ?: ""
            }
            binding.delete.setOnClickListener { removeItem(bindingAdapterPosition) }
            binding.swipeDeleteLayout.setOnClickListener {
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
    }
}
