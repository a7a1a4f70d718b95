package com.zalvono.dsmail.adapters

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.zalvono.dsmail.databinding.ItemQuickReplyTemplateBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.data.QuickTemplateDataSet
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Quick templates, in two data sets: the normal set is what is shown and saved outside edit mode;
 * the batch set is the working copy that edit mode changes (text, order, deletions). Done copies
 * the batch into the normal set (setBatchToNormal); entering edit mode and cancelling reset the
 * batch from the normal set (setNormalToBatch). Rows use the quick reply template row layout.
 *
 * In edit mode rows are dragged by their handle and deleted with their delete icon; nothing is
 * saved until Done. A delete outside edit mode (the row's delete layout) asks the owner to save at
 * once through observableRequestSaveData.
 */
class QuickTemplateAdapter : RecyclerView.Adapter<QuickTemplateAdapter.ViewHolder>(),
        DraggableItemAdapter<QuickTemplateAdapter.ViewHolder> {

    private val normalDataSet = QuickTemplateDataSet()
    private val batchDataSet = QuickTemplateDataSet()

    var isEditMode = false
        private set

    private val subjectRequestSaveData: Subject<Unit> = PublishSubject.create()
    val observableRequestSaveData: Observable<Unit> = subjectRequestSaveData

    init {
        // Drag-and-drop needs stable ids; template items have none, so each item object's identity
        // stands for it.
        setHasStableIds(true)
    }

    /**
     * The set the list currently shows: the batch in edit mode, the normal set otherwise.
     */
    val dataSet: QuickTemplateDataSet
        get() = if (isEditMode) batchDataSet else normalDataSet

    fun setIsEdit(isEdit: Boolean) {
        isEditMode = isEdit
        notifyDataSetChanged()
    }

    fun swapContent(dataSet: QuickTemplateDataSet) {
        normalDataSet.setDataSet(dataSet)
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
        dataSet.prependItem(template)
        notifyItemInserted(0)
    }

    private fun removeItem(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        dataSet.removeItem(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = dataSet.getItemCount()

    override fun getItemId(position: Int): Long = System.identityHashCode(dataSet.getItemAt(position)).toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemQuickReplyTemplateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataSet.getItemAt(position), isEditMode)
    }

    // Drag and drop, in edit mode only and from the drag handle
    override fun onCheckCanStartDrag(holder: ViewHolder, position: Int, x: Int, y: Int): Boolean {
        if (!isEditMode) return false
        val rect = Rect()
        holder.dragHandle.getHitRect(rect)
        return rect.contains(x, y)
    }

    override fun onGetItemDraggableRange(holder: ViewHolder, position: Int): ItemDraggableRange? = null

    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) return
        dataSet.moveItem(fromPosition, toPosition)
    }

    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean = true

    override fun onItemDragStarted(position: Int) {
        notifyDataSetChanged()
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val binding: ItemQuickReplyTemplateBinding) : AbstractDraggableItemViewHolder(binding.root) {

        val dragHandle: View get() = binding.dragHandle

        private var boundItem: QuickTemplateDataSet.QuickTemplateItem? = null

        init {
            // Text typed in edit mode goes straight into the bound batch item.
            binding.etQuickReplyTemplate.doAfterTextChanged { text ->
                val item = boundItem ?: return@doAfterTextChanged
                if (isEditMode) item.content = text?.toString() ?: ""
            }
            binding.delete.setOnClickListener { removeItem(bindingAdapterPosition) }
            binding.swipeDeleteLayout.setOnClickListener {
                removeItem(bindingAdapterPosition)
                subjectRequestSaveData.onNext(Unit)
            }
        }

        fun bind(item: QuickTemplateDataSet.QuickTemplateItem, isEdit: Boolean) {
            boundItem = null
            binding.etQuickReplyTemplate.setText(item.content)
            boundItem = item
            binding.etQuickReplyTemplate.isEnabled = isEdit
            binding.delete.setVisibleOrGone(isEdit)
            binding.dragHandle.setVisibleOrGone(isEdit)
            binding.swipeDeleteLayout.setVisibleOrGone(!isEdit)
        }
    }
}
