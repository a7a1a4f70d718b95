/*
 * Pages through media store images at full size, loading each with Glide into a zoomable view and
 * giving it a check toggle that shows whether its id is selected. Callers fill it with setImages
 * and setSelectedImageIds. Tapping a check edits the shared id set under single-select or
 * multi-select rules, then rebuilds the pages and posts the new selection on the default EventBus.
 * getItemPosition always returns POSITION_NONE, so each notifyDataSetChanged makes the pager
 * recreate its visible pages, and that is how the check states are redrawn.
 */
package com.zalvono.sylibx.imagepicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.zalvono.sylibx.imagepicker.R
import com.zalvono.sylibx.imagepicker.data.ImageEvent
import com.zalvono.sylibx.imagepicker.data.MediaStoreImage
import com.zalvono.sylibx.imagepicker.widget.ToggleImageView
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import uk.co.senab.photoview.PhotoView

class BigImagePagerAdapter @Inject constructor(fragment: Fragment) : PagerAdapter() {
    private val requestManager: RequestManager
    private val requestOptions: RequestOptions
    private val mediaStoreImages: MutableList<MediaStoreImage> = ArrayList()
    private val selectedImageIdSet: MutableSet<Long> = HashSet()
    private var isMultiSelect: Boolean = false

    init {
        requestManager = Glide.with(fragment)
        requestOptions = RequestOptions().fitCenter()
    }

    fun setMultiSelect(multiSelect: Boolean) {
        isMultiSelect = multiSelect
    }

    fun setImages(images: List<MediaStoreImage>) {
        mediaStoreImages.clear()
        mediaStoreImages.addAll(images)
        notifyDataSetChanged()
    }

    fun setSelectedImageIds(selectedImageIds: Set<Long>) {
        // Set equality skips the page rebuild when the incoming ids match the current ones.
        if (selectedImageIdSet != selectedImageIds) {
            selectedImageIdSet.clear()
            selectedImageIdSet.addAll(selectedImageIds)
            notifyDataSetChanged()
        }
    }

    /**
     * This is the adapter's own mutable set, not a copy, so it follows later taps.
     */
    val selectedImageIds: Set<Long>
        get() = selectedImageIdSet

    override fun getCount(): Int {
        return mediaStoreImages.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_big_image, container, false)
        val image = mediaStoreImages[position]
        val imageView = view.findViewById<PhotoView>(R.id.image)
        val checkView = view.findViewById<ToggleImageView>(R.id.check)
        requestManager.load(image.imageUrl).apply(requestOptions).into(imageView)
        checkView.isChecked = selectedImageIdSet.contains(image.imageId)
        // The listener captures the image id rather than the position.
        checkView.setOnClickListener { v -> onCheckImageClick(image.imageId) }
        container.addView(view)
        return view
    }

    private fun onCheckImageClick(imageId: Long) {
        // Multi-select toggles only the tapped id. For example, {3} plus a tap on 5 gives {3, 5}.
        if (isMultiSelect) {
            if (selectedImageIdSet.contains(imageId)) {
                selectedImageIdSet.remove(imageId)
            } else {
                selectedImageIdSet.add(imageId)
            }
        } else {
            // Single-select clears the selection when the tapped image is already selected.
            // Otherwise the tapped id replaces the old one, so {3} plus a tap on 5 gives {5}.
            if (selectedImageIdSet.contains(imageId)) {
                selectedImageIdSet.clear()
            } else {
                selectedImageIdSet.clear()
                selectedImageIdSet.add(imageId)
            }
        }
        notifyDataSetChanged()
        // Post the updated selection to subscribers.
        EventBus.getDefault().post(ImageEvent.updateSelect(selectedImageIdSet))
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        val view = any as? View
        if (view != null) {
            container.removeView(view)
        }
    }

    /**
     * Reporting every page as gone forces the pager to recreate pages after each data change, so
     * stale check states are not kept.
     */
    override fun getItemPosition(any: Any): Int {
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }
}
