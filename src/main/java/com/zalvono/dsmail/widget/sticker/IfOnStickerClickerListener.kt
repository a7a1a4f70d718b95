/*
 * Single-method callback that receives a chosen Sticker; StickerPageAdapter hands it to each
 * StickerAdapter.
 */
package com.zalvono.dsmail.widget.sticker

import com.zalvono.dsmail.model.attachment.data.Sticker

interface IfOnStickerClickerListener {
    fun onClickSticker(sticker: Sticker)
}
