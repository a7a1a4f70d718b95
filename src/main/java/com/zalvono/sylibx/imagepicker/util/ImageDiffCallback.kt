/*
 * DiffUtil callback that compares a list with itself, marking as changed only the items whose
 * imageId is in diff. For example, with diff = {5} and id 5 at position 2, only position 2 is
 * dispatched as changed, with payload 2.
 */
package com.zalvono.sylibx.imagepicker.util

import androidx.recyclerview.widget.DiffUtil
import com.zalvono.sylibx.imagepicker.data.MediaStoreImage

class ImageDiffCallback(private val images: List<MediaStoreImage>, private val diff: Set<Long>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return images.size
    }

    override fun getNewListSize(): Int {
        return images.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val id = images[oldItemPosition].imageId
        return !diff.contains(id)
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return newItemPosition
    }
}
