/*
 * Stateless predicate that reports whether a sticker list holds at least one sticker.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.attachment.data.Sticker

object HasStickers : (List<Sticker>) -> Boolean {
    override fun invoke(stickers: List<Sticker>): Boolean {
        return stickers.isNotEmpty()
    }
}
