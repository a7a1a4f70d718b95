/*
 * Holds its own copy of the stickers, replaced in full by swapContent. getItemViewType returns the
 * ordinal of each sticker's type, and onCreateViewHolder maps that ordinal back to the enum to
 * pick the FACE, TEXT or LARGE layout. Every layout yields an ImageView, which the inner holder
 * binds to a sticker. The holder is inner so that it can reach listener.
 */
package com.zalvono.dsmail.widget.sticker

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemStickerSmallBinding
import com.zalvono.dsmail.databinding.ItemStickerTextBinding
import com.zalvono.dsmail.model.attachment.data.Sticker
import java.io.File

/**
 * Shows the stickers of one category in a grid. Each item shows the sticker's downloaded picture
 * (its pathDownload) in the layout of its [Sticker.Type]; a tap hands the sticker to [listener].
 */
class StickerAdapter(
    private val listener: IfOnStickerClickerListener
) : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

    /**
     * Later changes to the list the caller passed in do not show here until swapContent is called
     * again.
     */
    private val stickerList = ArrayList<Sticker>()

    fun swapContent(stickerList: List<Sticker>) {
        this.stickerList.clear()
        this.stickerList.addAll(stickerList)
        // The whole list is refreshed at once, so there are no per-item change animations.
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Sticker = stickerList[position]

    override fun getItemCount(): Int = stickerList.size

    override fun getItemViewType(position: Int): Int = getItem(position).getType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // This turns the view type back into the enum through values(); it works because
        // getItemViewType produced the view type from the same enum's ordinal.
        val imageView: ImageView = when (Sticker.Type.values()[viewType]) {
            Sticker.Type.FACE -> ItemStickerSmallBinding.inflate(layoutInflater, parent, false).ivIcon
            Sticker.Type.TEXT -> ItemStickerTextBinding.inflate(layoutInflater, parent, false).ivIcon
            // The root of the large-sticker layout must itself be an ImageView, or this cast
            // throws.
            Sticker.Type.LARGE -> layoutInflater.inflate(R.layout.item_sticker_large, parent, false) as ImageView
        }
        return StickerViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    inner class StickerViewHolder(private val ivIcon: ImageView) : RecyclerView.ViewHolder(ivIcon) {

        fun bindData(sticker: Sticker) {
            val path = sticker.pathDownload
            // A missing path or file clears the image, so a reused holder does not keep showing
            // the picture of its previous sticker.
            if (path != null && File(path).exists()) {
                ivIcon.setImageURI(Uri.fromFile(File(path)))
            } else {
                ivIcon.setImageDrawable(null)
            }
            ivIcon.contentDescription = sticker.name
            // The listener is set again on every bind, so a tap always reports the sticker bound
            // most recently.
            ivIcon.setOnClickListener(View.OnClickListener { listener.onClickSticker(sticker) })
        }
    }
}
