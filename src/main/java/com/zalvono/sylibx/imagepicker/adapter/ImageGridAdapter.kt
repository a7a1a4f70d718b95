/*
 * Shows media store thumbnails in a RecyclerView grid, with a check toggle per cell, and holds the
 * set of selected image ids. addAll appends images after a hop to the main thread, and clear bumps
 * a counter so that appends started before the clear are dropped. Check taps change the selection
 * under single-select or multi-select rules and post it on the default EventBus, while thumbnail
 * taps are emitted on observableOnShowBigImage. Outside selection changes go through
 * setSelectedImageIds, which gives only the changed ids to DiffUtil through ImageDiffCallback.
 * Updates that carry a payload take the bind path that only redraws the check.
 */
package com.zalvono.sylibx.imagepicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvono.sylibx.imagepicker.R
import com.zalvono.sylibx.imagepicker.data.ImageEvent
import com.zalvono.sylibx.imagepicker.data.MediaDatabaseHelper
import com.zalvono.sylibx.imagepicker.data.MediaStoreImage
import com.zalvono.sylibx.imagepicker.util.ImageDiffCallback
import com.zalvono.sylibx.imagepicker.widget.ToggleImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

class ImageGridAdapter @Inject constructor() : RecyclerView.Adapter<ImageGridAdapter.ViewHolder>() {
    /**
     * The fragment is field-injected and must be set before binding, because loadBigImage reads
     * it.
     */
    @Inject
    lateinit var fragment: Fragment
    @Inject
    lateinit var mediaDatabaseHelper: MediaDatabaseHelper

    private val subjectOnShowBigImage: Subject<MediaStoreImage> = PublishSubject.create()
    private val mediaStoreImages: MutableList<MediaStoreImage> = ArrayList()
    private val selectedImageIdSet: MutableSet<Long> = HashSet()
    private var isMultiSelect: Boolean = false
    /**
     * This counts calls to clear. An append started when the count was 2 is skipped if a clear has
     * raised it to 3 by the time the main thread runs it.
     */
    private var clearCount = 0

    val observableOnShowBigImage: Observable<MediaStoreImage>
        get() = subjectOnShowBigImage

    fun setMultiSelect(multiSelect: Boolean) {
        isMultiSelect = multiSelect
    }

    fun clear() {
        clearCount++
        mediaStoreImages.clear()
        notifyDataSetChanged()
    }

    fun addAll(thumbs: Collection<MediaStoreImage>) {
        // The new images are copied here and appended on the main thread, so the adapter only
        // changes after that hop. A clear before that hop drops the new images.
        val clearCountAtAdd = clearCount
        // toList gathers the images into a new list, and observeOn delivers it on the main thread,
        // where the adapter's list may be changed.
        val concatImages = Observable.fromIterable(thumbs).toList()
        concatImages.observeOn(AndroidSchedulers.mainThread()).subscribe { mediaStoreImages ->
            if (clearCountAtAdd != clearCount) return@subscribe
            this.mediaStoreImages.addAll(mediaStoreImages)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mediaStoreImages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_grid, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val thumb = mediaStoreImages[position]
        holder.checkImageView.isChecked = selectedImageIdSet.contains(thumb.imageId)
        loadBigImage(thumb, holder.thumbView)
    }

    /**
     * Nothing is loaded while the fragment is not added, because the Glide request is tied to the
     * fragment.
     */
    private fun loadBigImage(thumb: MediaStoreImage, imageView: ImageView) {
        if (!fragment.isAdded) {
            return
        }
        val requestOptions = RequestOptions().fitCenter().dontAnimate()
        Glide.with(fragment).load(thumb.imageUrl).apply(requestOptions).into(imageView)
    }

    /**
     * Empty payloads fall back to the full bind through super. Any payload, such as the position
     * passed by notifyItemChanged in onImageCheck, refreshes only the check state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            val mediaStoreImage = mediaStoreImages[position]
            holder.checkImageView.isChecked = selectedImageIdSet.contains(mediaStoreImage.imageId)
        }
    }

    /**
     * Returns the live internal set, not a copy.
     */
    fun getSelectedImageIds(): Set<Long> {
        return selectedImageIdSet
    }

    fun setSelectedImageIds(selectedImageIds: Set<Long>) {
        // Only ids whose state changes are diffed. For example, current {1, 2} and new {2, 3} give
        // {1, 3}. Equal sets give an empty diff, so no update is made.
        val diff = computeSymmetricDiffSet(selectedImageIds, selectedImageIdSet)
        if (!diff.isEmpty()) {
            selectedImageIdSet.clear()
            selectedImageIdSet.addAll(selectedImageIds)
            applyDiff(diff)
        }
    }

    private fun applyDiff(diff: Set<Long>) {
        val diffResult = DiffUtil.calculateDiff(ImageDiffCallback(mediaStoreImages, diff))
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Once completed, the subject ignores onNext, so thumbnail taps after detaching emit
        // nothing.
        subjectOnShowBigImage.onComplete()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var checkImageView: ToggleImageView = itemView.findViewById(R.id.check)
        var thumbView: ImageView = itemView.findViewById(R.id.thumb)

        init {
            checkImageView.setOnClickListener { _: View -> onImageCheck() }
            thumbView.setOnClickListener { _: View -> onImageClick() }
        }

        internal fun onImageCheck() {
            // NO_POSITION occurs while the holder is being removed or is waiting for layout, and
            // such taps are ignored.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val thumb = mediaStoreImages[position]
            val imageId = thumb.imageId
            if (isMultiSelect) {
                if (selectedImageIdSet.contains(imageId)) {
                    selectedImageIdSet.remove(imageId)
                } else {
                    selectedImageIdSet.add(imageId)
                }
                // Passing a payload sends this cell through the partial bind, which updates only
                // the check.
                notifyItemChanged(position, position)
            } else {
                // oldSelected ends up holding both the previously selected id and the newly tapped
                // id, so applyDiff refreshes both cells. For example, with {5} selected, a tap on
                // 7 leaves the set at {7} and diffs {5, 7}.
                val oldSelected = HashSet(selectedImageIdSet)
                if (selectedImageIdSet.contains(imageId)) {
                    selectedImageIdSet.clear()
                } else {
                    selectedImageIdSet.clear()
                    selectedImageIdSet.add(imageId)
                    oldSelected.add(imageId)
                }
                applyDiff(oldSelected)
            }
            // Post the updated selection to subscribers.
            EventBus.getDefault().post(ImageEvent.updateSelect(selectedImageIdSet))
        }

        internal fun onImageClick() {
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val thumb = mediaStoreImages[position]
            subjectOnShowBigImage.onNext(thumb)
        }
    }

    companion object {
        /**
         * Collects the elements found in exactly one of the two sets by checking each set against
         * the other.
         */
        private fun <E> computeSymmetricDiffSet(set1: Set<E>, set2: Set<E>): Set<E> {
            val i1 = set1.iterator()
            val i2 = set2.iterator()
            val result = HashSet<E>()
            while (i1.hasNext()) {
                val next = i1.next()
                if (!set2.contains(next)) {
                    result.add(next)
                }
            }
            while (i2.hasNext()) {
                val next = i2.next()
                if (!set1.contains(next)) {
                    result.add(next)
                }
            }
            return result
        }
    }
}
