/*
 * Describes one sticker and derives its layout from its category: categories 1, 5 and 6 count as
 * small emotion stickers, the rest as large. getInstance builds one from a StickerVo and fills in
 * a missing size, while getType and spanSize turn category and width into a display kind and a
 * span count.
 */
package com.zalvono.dsmail.model.attachment.data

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
        FACE,
        TEXT,
        LARGE
    }

    companion object {
        private const val STICKER_CATEGORY__OLD_EMOTION = 1
        const val STICKER_CATEGORY__MALE = 2
        const val STICKER_CATEGORY__FEMALE = 3
        const val STICKER_CATEGORY__DOG = 4
        private const val STICKER_CATEGORY__EMOTION_WITH_TEXT = 5
        private const val STICKER_CATEGORY__EMOTION_BLUE_TEXT = 6

        private const val DEFAULT_SIZE_LARGE = 110
        private const val DEFAULT_SIZE_SMALL = 20

        private const val MAX_SPAN_SIZE = 32f

        fun isEmotionSticker(category: Int): Boolean {
            return category == STICKER_CATEGORY__OLD_EMOTION
                    || category == STICKER_CATEGORY__EMOTION_WITH_TEXT
                    || category == STICKER_CATEGORY__EMOTION_BLUE_TEXT
        }

        fun getDefaultSize(category: Int): Int {
            return if (isEmotionSticker(category)) DEFAULT_SIZE_SMALL else DEFAULT_SIZE_LARGE
        }

        fun getInstance(stickerVo: StickerVo): Sticker {
            with(stickerVo) {
                var height = defaultHeight
                var width = defaultWidth
                // A missing height means the server sent no size; fall back to the category default
                if (height == 0) {
                    height = getDefaultSize(category)
                    // Width is replaced too, even when the server sent one; category 5 with height
                    // 0 ends up 20 by 20.
                    width = getDefaultSize(category)
                }
                return Sticker(
                        id = id,
                        category = category,
                        name = name!!,
                        lastModifiedTime = lastModifiedTime,
                        defaultHeight = height,
                        defaultWidth = width
                )
            }
        }

        /**
         * Read fresh on every access, so it follows the current server flags; blue-text support
         * wins over plain text support when both are set.
         */
        val STICKER_CATEGORY__VIRTUAL__EMOTION: Int
            get() = when {
                MailPlusServerInfoManager.isSupportBlueTextEmotionSticker -> STICKER_CATEGORY__EMOTION_BLUE_TEXT
                MailPlusServerInfoManager.isSupportTextEmotionSticker -> STICKER_CATEGORY__EMOTION_WITH_TEXT
                else -> STICKER_CATEGORY__OLD_EMOTION
            }
    }

    /**
     * Stays null until something outside this class assigns a path.
     */
    var pathDownload: String? = null

    fun isSmallSticker(): Boolean {
        return isEmotionSticker(category)
    }

    fun getType(): Type {
        return when {
            isSmallSticker() -> {
                // Square small stickers are FACE, others TEXT; a 20 by 20 emotion is FACE, 40 by
                // 20 is TEXT.
                if (defaultHeight == defaultWidth) Type.FACE else Type.TEXT
            } else -> {
                Type.LARGE
            }
        }
    }

    val spanSize: Int
        get() = when {
            // Float division then ceiling: width 20 gives ceil(0.625) = 1, width 40 gives
            // ceil(1.25) = 2.
            isSmallSticker() -> ceil(defaultWidth / MAX_SPAN_SIZE).toInt()
            else -> 2
        }

    val alignment: String
        get() = "baseline"
}
