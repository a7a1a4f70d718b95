/*
 * Shows the predefined label colours as square swatches, keeps at most one selected with a check
 * mark, and emits each selection on observableOnClick. A selection comes from a row tap or from
 * chooseLabelColor, and both go through setSelected, which checks the range, redraws the old and
 * new rows, then emits. The swatch size is read from a dimension at construction and applied only
 * when a view holder is created.
 */
package com.zalvono.dsmail.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemLabelColorBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.data.label.LabelColor
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.Utilities
import com.zalvono.dsmail.widget.label.LabelColorView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Adapter to bind data of LabelColor
 */
class LabelColorAdapter : RecyclerView.Adapter<LabelColorAdapter.LabelColorViewHolder>() {

    companion object {
        private const val LOG_TAG = "LabelColorAdapter"
    }

    private val mPredefinedLabelColorList: List<LabelColor> = LabelColor.PREDEFINED_COLOR_LIST

    /**
     * A PublishSubject delivers only to current subscribers, so selections made before anyone
     * subscribes are not replayed.
     */
    private val mSubjectOnClick: Subject<LabelColor> = PublishSubject.create()

    private var itemSize: Int = App.getContext().resources.getDimensionPixelSize(R.dimen.item_label_color_size)

    /**
     * Stays NO_POSITION until the first valid selection, so no row shows a check mark before then.
     */
    private var mSelectedPosition = RecyclerView.NO_POSITION

    init {
        // Stable ids let RecyclerView keep track of rows across the notifyItemChanged calls in
        // setSelected.
        setHasStableIds(true)
    }

    val observableOnClick: Observable<LabelColor>
        get() = mSubjectOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelColorViewHolder {
        val itemViewBinding = ItemLabelColorBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        itemViewBinding.lcvLabelColor.let {
            val lp = it.layoutParams
            lp.width = itemSize
            lp.height = itemSize
            it.layoutParams = lp
        }
        return LabelColorViewHolder(itemViewBinding)
    }

    override fun onBindViewHolder(holder: LabelColorViewHolder, position: Int) {
        // The lambda captures this bind's position, so a tap selects the row as it was last bound.
        holder.bindData(mPredefinedLabelColorList[position], position == mSelectedPosition) {
            setSelected(position)
        }
    }

    override fun getItemCount(): Int = mPredefinedLabelColorList.size

    /**
     * The position doubles as the id, which holds while the predefined list keeps its order.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Set current selection according to given LabelColor, possibly not a predefined one.
     */
    fun chooseLabelColor(labelColor: LabelColor) {

        // find position of the matched color
        val posCurItem: Int = mPredefinedLabelColorList
                .indexOfFirst {
                    // Only bgColor is compared, so a colour whose other fields differ still
                    // selects the swatch with the same background.
                    it.bgColor == labelColor.bgColor
                }

        // if no matched item found, choose an arbitrary index.
        setSelected(when (posCurItem) {
            -1 -> Utilities.getRandomInt(mPredefinedLabelColorList.size)
            else -> posCurItem
        })
    }

    /**
     * itemSize is only read in onCreateViewHolder, so holders that already exist keep their
     * earlier size.
     */
    fun setItemSize(newItemSize: Int) {
        this.itemSize = newItemSize
    }

    private fun setSelected(position: Int) {
        // Make sure new position is valid.
        mPredefinedLabelColorList.indices.let { validRange ->
            if (position > validRange.last || validRange.first > position) {
                // An out-of-range position, such as -1 or the list size, is logged and ignored.
                // The selection and the stream stay unchanged.
                LogUtil.e(LOG_TAG, "setSelected error:", IllegalArgumentException("position($position) not in valid range $validRange"))
                return
            }
        }

        // Saved before it is overwritten so the previously checked row can be redrawn without its
        // check mark.
        val oldPosition = mSelectedPosition
        mSelectedPosition = position

        // Update states for those 2 changed items.
        notifyItemChanged(oldPosition)
        notifyItemChanged(position)

        // Notify the callback to those who're interested in 'item click' event even if user clicks the same item.
        notifyOnItemClick(mPredefinedLabelColorList[position])
    }

    private fun notifyOnItemClick(labelColor: LabelColor) {
        // Emits even when the same swatch is chosen again, so subscribers see every selection.
        mSubjectOnClick.onNext(labelColor)
    }

    class LabelColorViewHolder(
            itemViewBing: ItemLabelColorBinding
    ) : RecyclerView.ViewHolder(itemViewBing.root) {

        private val labelColorView: LabelColorView = itemViewBing.lcvLabelColor
        private val ivCheck: View = itemViewBing.ivCheck

        /**
         * The listener is replaced on each bind so its closure always carries the position
         * currently bound.
         */
        fun bindData(labelColor: LabelColor, isSelected: Boolean, onClick: () -> Unit) {
            itemView.setOnClickListener {
                onClick()
            }
            labelColorView.setLabelColor(labelColor)
            // The check mark is shown only on the row whose position matched mSelectedPosition at
            // bind time.
            ivCheck.setVisibleOrGone(isSelected)
        }
    }
}
