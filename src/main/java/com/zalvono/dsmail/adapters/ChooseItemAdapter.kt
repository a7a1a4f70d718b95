/*
 * Base RecyclerView adapter for choosing items from an indented list. Subclasses implement
 * doBindViewHolder and notifyItemChanged. This class supplies position-based stable ids, records
 * which holders are on screen, routes click, delete and create events to a single optional
 * EventListener, and defines the offsets for a leading root and empty row. DataItemHolder wires
 * each row when it is constructed: it inflates the icon, sets up the check mark, sends clicks to
 * onClickItem and, when deletion is enabled, opens a confirm dialog on long press. That dialog
 * reports boundData, so a subclass must assign boundData when binding.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemIndentFolderBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.data.tree.TreeNode
import com.zalvono.dsmail.util.alert.AlertUtil

import kotlin.math.min

abstract class ChooseItemAdapter<ItemData : Any>(
  protected val context: Context,
  private val displayOptions: ChooseItemDisplayOptions) : RecyclerView.Adapter<ChooseItemAdapter.ItemHolder>() {

  interface ChooseItemDisplayOptions {
    fun isToShowRoot(): kotlin.Boolean

    fun isToShowCheck(): kotlin.Boolean

    fun isToShowDelete(): kotlin.Boolean
  }

  /**
   * isFilterMode is derived from this value; setting it only stores the text and does not rebind
   * any rows.
   */
  var filterText: CharSequence = ""
    set(value) {
      field = value
    }

  /**
   * Pixel width of one indent step, multiplied by level in bindIndentByLevel.
   */
  protected val indentWidth = context.resources.getDimensionPixelOffset(R.dimen.item_folder_indent_width)

  // This list holds the current view holders attached to the window.
  private val viewHoldersAttachedToWindow = ArrayList<ItemHolder>()
  /**
   * Only one listener is held; while it is null, every notify call below is dropped.
   */
  private var eventListener: EventListener<ItemData>? = null

  init {
    setHasStableIds(true)
  }

  /**
   * Made final so subclasses cannot switch off the stable ids enabled in init; the ids themselves
   * come from getItemId.
   */
  final override fun setHasStableIds(hasStableIds: Boolean) {
    super.setHasStableIds(hasStableIds)
  }

  // Store view holder which is attached to window
  override fun onViewAttachedToWindow(holder: ItemHolder) {
    super.onViewAttachedToWindow(holder)
    viewHoldersAttachedToWindow.add(holder)
  }

  // Remove view holder from attached list, when view holder is detached from window
  override fun onViewDetachedFromWindow(holder: ItemHolder) {
    super.onViewDetachedFromWindow(holder)
    viewHoldersAttachedToWindow.remove(holder)
  }

  /**
   * Final so every subclass binds through doBindViewHolder.
   */
  final override fun onBindViewHolder(itemHolder: ItemHolder, position: Int) {
    doBindViewHolder(itemHolder, position)
  }

  protected fun getPositionWithoutRoot(position: Int): Int {
    // With the root shown, the root and empty rows take the first two positions, so position 5
    // maps to data index 3; without the root, 5 stays 5.
    return if (displayOptions.isToShowRoot()) position - ROOT_AND_EMPTY_HOLDER_OFFSET else position
  }

  protected abstract fun doBindViewHolder(itemHolder: ItemHolder, position: Int)

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  protected val isFilterMode: Boolean
    get() = filterText.isNotEmpty()

  fun setEventListener(listener: EventListener<ItemData>?) {
    this.eventListener = listener
  }

  protected fun notifyOnItemClick(itemData: ItemData) {
    eventListener?.onItemClick(itemData)
  }

  protected fun notifyOnItemActionDeleteClick(itemData: ItemData) {
    eventListener?.onItemActionDeleteClick(itemData)
  }

  protected fun notifyOnCreateClick(itemName: String) {
    eventListener?.onCreateClick(itemName)
  }

  /**
   * Takes no arguments, so it does not override RecyclerView's notifyItemChanged(int) overloads.
   */
  abstract fun notifyItemChanged()

  interface EventListener<Data : Any> {
    fun onItemClick(data: Data)

    fun onItemActionDeleteClick(data: Data)

    // Default no-op, so only listeners that support creating need to override it.
    fun onCreateClick(itemName: String) {}
  }

  abstract class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  class EmptyItemHolder(itemView: View) : ItemHolder(itemView)

  class TitleItemHolder(private val textView: TextView) : ItemHolder(textView) {

    fun bindTitle(strTitle: String) {
      textView.text = strTitle
    }
  }

  abstract inner class DataItemHolder(private val itemLayoutBinding: ItemIndentFolderBinding, iconLayoutResource: Int,
                                       private val deleteMsgResId: Int, usingMultiStateCheck: Boolean
  ) : ItemHolder(itemLayoutBinding.root) {

    private var isBackgroundWithStatus = true

    protected val layout: View
      get() = itemLayoutBinding.root

    private val indent: View
      get() = itemLayoutBinding.vIndent

    protected val title: TextView
      get() = itemLayoutBinding.tvItemTitle

    protected val subtitle: TextView
      get() = itemLayoutBinding.tvItemSubtitle

    protected val check: ImageView
      get() = itemLayoutBinding.ivCheck

    private var middle: Space? = null

    /**
     * Set by subclass binding and read when deletion is confirmed; reading it before assignment
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var boundData: ItemData

    protected val icon: View

    init {

      // Runs once per holder, as a ViewStub can only be inflated once.
      icon = inflateIcon(iconLayoutResource)

      setupCheckButton(displayOptions.isToShowCheck(), usingMultiStateCheck)

      layout.setOnClickListener { onClickItem() }

      // The long-click listener is registered only when deletion is shown, so otherwise a long
      // press does nothing here.
      if (displayOptions.isToShowDelete()) {
        layout.setOnLongClickListener {
          showDeleteDialog()
          true
        }
      }
    }

    /**
     * run returns the result of inflate(), which is the inflated icon view that replaces the stub.
     */
    private fun inflateIcon(iconLayoutResource: Int) = itemLayoutBinding.viewStubIcon.run {
      layoutResource = iconLayoutResource
      inflate()
    }

    private fun setupCheckButton(isToShowCheck: Boolean, usingMultiStateCheck: Boolean) {
      check.setVisibleOrGone(isToShowCheck)
      if (usingMultiStateCheck) {
        check.setImageResource(R.drawable.btn_check_three_state)
      }
    }

    protected fun bindIndentByLevel(level: Int) {
      // Depth is capped at 3; with a 20px step, level 1 gives 0, level 2 gives 20, and level 3 or
      // deeper gives 40. requestLayout is needed because changing the width field alone does not
      // trigger a new layout pass.
      indent.layoutParams.width = indentWidth * (min(3, level) - 1)
      layout.requestLayout()
    }

    protected fun bindSubTitleByPath(treeNode: TreeNode<*>) {
      // The path depth uses the same cap of 3 as the indent.
      bindSubTitle(treeNode.getParentDisplayPath(min(3, treeNode.level)))
    }

    protected fun bindSubTitle(subTitle: String) {
      // An empty subtitle is hidden rather than left as a blank line.
      subtitle.setVisibleOrGone(subTitle.isNotEmpty())
      subtitle.text = subTitle
    }

    protected abstract fun onClickItem()

    /**
     * Only the positive button reports boundData; cancel just dismisses the dialog.
     */
    private fun showDeleteDialog() {
      AlertUtil.provideBuilder(context)
        .setTitle(R.string.action_delete)
        .setMessage(deleteMsgResId)
        .setPositiveButton(R.string.delete) { _, _ ->
          notifyOnItemActionDeleteClick(boundData)
        }
        .setNegativeButton(R.string.str_cancel, null)
        .show()
    }
  }

  companion object {

    @JvmStatic
    protected val ROOT_LEVEL = 0

    /**
     * The number of rows, root plus empty, that come before data when the root is shown; it is
     * used by getPositionWithoutRoot.
     */
    @JvmStatic
    protected val ROOT_AND_EMPTY_HOLDER_OFFSET = 2

    @JvmStatic
    protected val TITLE_OFFSET = 1
  }
}
