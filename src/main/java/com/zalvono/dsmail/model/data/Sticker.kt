/*
 * Models a sticker and derives its display layout from its category and default size. getInstance
 * builds one from a StickerVo and fills in a category default size when the height is 0. Emotion
 * categories count as small stickers, and their width sets the type (FACE if square, TEXT
 * otherwise) and the span count, while every other category is LARGE and spans 2.
 * STICKER_CATEGORY__VIRTUAL__EMOTION picks the emotion category the server supports, preferring
 * blue text, then text, then the old one.
 */
package com.zalvono.dsmail.model.data

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.net.vos.member.StickerVo
import kotlin.math.ceil

class Sticker(
    val id: Int,
    val category: Int,
    val name: String,
    val lastModifiedTime: Long,
    val defaultHeight: Int,
    val defaultWidth: Int
) {

    enum class Type {
        FACE, TEXT, LARGE
    }

    companion object {

        private const val MAX_SPAN_SIZE = 32.0f
        private const val DEFAULT_SIZE_SMALL = 20
        private const val DEFAULT_SIZE_LARGE = 110

        private const val STICKER_CATEGORY__OLD_EMOTION = 1
        const val STICKER_CATEGORY__MALE = 2
        const val STICKER_CATEGORY__FEMALE = 3
        const val STICKER_CATEGORY__DOG = 4
        private const val STICKER_CATEGORY__EMOTION_WITH_TEXT = 5
        private const val STICKER_CATEGORY__EMOTION_BLUE_TEXT = 6

        fun getDefaultSize(category: Int): Int {
            // Emotion categories get 20 and all other categories get 110.
            return if (isEmotionSticker(category)) {
                Sticker.DEFAULT_SIZE_SMALL
            } else {
                Sticker.DEFAULT_SIZE_LARGE
            }
        }

        fun isEmotionSticker(category: Int): Boolean {
            return category == STICKER_CATEGORY__OLD_EMOTION
                    || category == STICKER_CATEGORY__EMOTION_WITH_TEXT
                    || category == STICKER_CATEGORY__EMOTION_BLUE_TEXT
        }

        val STICKER_CATEGORY__VIRTUAL__EMOTION: Int
            get() = when {
                // Checked in order, so blue text wins when both features are supported.
                MailPlusServerInfoManager.isSupportBlueTextEmotionSticker -> {
                    STICKER_CATEGORY__EMOTION_BLUE_TEXT
                }
                MailPlusServerInfoManager.isSupportTextEmotionSticker -> {
                    STICKER_CATEGORY__EMOTION_WITH_TEXT
                }
                else -> {
                    STICKER_CATEGORY__OLD_EMOTION
                }
            }

        fun getInstance(stickerVo: StickerVo): Sticker {
            val id = stickerVo.id
            val category = stickerVo.category
            val name = stickerVo.name
            val lastModifiedTime = stickerVo.lastModifiedTime
            var defaultHeight = stickerVo.defaultHeight
            var defaultWidth = stickerVo.defaultWidth
            if (defaultHeight == 0) {
                // A height of 0 means no size was given, so use the category's default size
                defaultHeight = getDefaultSize(category)
                // Width is replaced too, even when the VO supplied one, so the result is always
                // square.
                defaultWidth = getDefaultSize(category)
            }
            return Sticker(id, category, name, lastModifiedTime, defaultHeight, defaultWidth)
        }
    }

    var pathDownload: String? = null

    val type: Type
        get() = if (isSmallSticker) {
            // A small sticker given the default size is square, so it becomes a FACE.
            if (defaultHeight == defaultWidth) {
                Sticker.Type.FACE
            } else {
                Sticker.Type.TEXT
            }
        } else {
            Sticker.Type.LARGE
        }

    /**
     * Example: a width of 40 gives ceil(40 / 32) = 2 spans, while the default small width of 20
     * gives 1.
     */
    val spanSize: Int
        get() = if (isSmallSticker) {
            // One span unit per MAX_SPAN_SIZE pixels of width, rounded up
            ceil(defaultWidth / MAX_SPAN_SIZE).toInt()
        } else {
            2
        }

    val isSmallSticker: Boolean
        get() = isEmotionSticker(category)

    val alignment: String
        get() = "baseline"

}
