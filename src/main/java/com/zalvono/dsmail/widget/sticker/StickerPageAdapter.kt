/*
 * Supplies one ViewPager2 page per category in CATEGORY_LIST, each page a grid RecyclerView backed
 * by a StickerAdapter. The category id doubles as the view type, so every holder is created for
 * one fixed category. While a holder's view is attached, it subscribes to the shared sticker
 * stream and pushes only its category's stickers into its StickerAdapter.
 */
package com.zalvono.dsmail.widget.sticker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemStickerPageBinding
import com.zalvono.dsmail.model.attachment.data.Sticker

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * StickerPageAdapter is the adapter for sticker picker view, one page as a StickerCategory
 */
class StickerPageAdapter(
    private val observableAllStickerList: Observable<List<Sticker>>,
    private val listener: IfOnStickerClickerListener,
) : RecyclerView.Adapter<StickerPageAdapter.StickerPageViewHolder>() {

    companion object {
        /**
         * The order here sets the page order and the tab mapping in StickerHelper; the list can
         * only be replaced through updateCategory.
         */
        var CATEGORY_LIST: List<Int> = getCategoryList()
            private set

        // emotion, male (2), female (3) and dog (4) categories
        private fun getCategoryList(): List<Int> {
            return listOf(
                Sticker.STICKER_CATEGORY__VIRTUAL__EMOTION,
                Sticker.STICKER_CATEGORY__MALE,
                Sticker.STICKER_CATEGORY__FEMALE,
                Sticker.STICKER_CATEGORY__DOG,
            )
        }

        fun updateCategory() {
            CATEGORY_LIST = getCategoryList()
        }

    }

    /**
     * Returning the category lets onCreateViewHolder receive it as viewType, and stops
     * RecyclerView from reusing a holder of one category for another.
     */
    override fun getItemViewType(position: Int): Int {
        return CATEGORY_LIST[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerPageViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemViewBinding = ItemStickerPageBinding.inflate(layoutInflater, parent, false)
        return StickerPageViewHolder(itemViewBinding, viewType)
    }

    override fun onBindViewHolder(holder: StickerPageViewHolder, position: Int) {
        // The position is unused because the holder's category was fixed when it was created from
        // the view type.
        holder.bindData()
    }

    override fun getItemCount(): Int {
        return CATEGORY_LIST.size
    }

    inner class StickerPageViewHolder(
        private val itemViewBinding: ItemStickerPageBinding,
        category: Int,
    )
        : RecyclerView.ViewHolder(itemViewBinding.root) {

        val stickerAdapter: StickerAdapter = StickerAdapter(listener)

        /**
         * Subscribes while the holder's view is attached to a window. A BehaviorSubject source
         * delivers its latest list at once, filtered to this holder's category.
         */
        private var disposableAllStickerList: Disposable = Disposables.disposed()

        init {
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // Disposing any earlier subscription first keeps at most one live subscription
                    // per holder.
                    disposableAllStickerList.dispose()
                    disposableAllStickerList = observableAllStickerList
                        .subscribe { stickerList ->
                            stickerAdapter.swapContent(stickerList.filter { it.category == category })
                        }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    disposableAllStickerList.dispose()
                }
            })
        }

        fun bindData() {
            val spanCount = itemView.context.resources.getInteger(R.integer.sticker_span_count)
            val layoutManager = GridLayoutManager(itemView.context, spanCount)
            // Each sticker sets how many columns it spans. For example, with a span count of 4, a
            // sticker whose spanSize is 4 fills a whole row.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return stickerAdapter.getItem(position).spanSize
                }
            }

            // Each bind installs a fresh GridLayoutManager but reuses the holder's single
            // StickerAdapter.
            itemViewBinding.recyclerView.layoutManager = layoutManager
            itemViewBinding.recyclerView.adapter = stickerAdapter
        }
    }
}
