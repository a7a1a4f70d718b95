/*
 * Builds sticker page layout settings for one sticker category. There is a small-page
 * configuration for emotion stickers and a shared large-page configuration for the male, female
 * and dog categories. Each factory creates a fresh instance through the private constructor, reads
 * row and column counts from integer resources, and picks the item and page layouts. The setters
 * are private, so a returned config is not changed from outside. countPerPage always equals rows
 * times columns.
 */
package com.zalvono.dsmail.widget.sticker

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.attachment.data.Sticker

class StickerPageConfig
private constructor() {

    var stickerItemLayout: Int = 0
        private set
    /**
     * The sticker page layout resource.
     */
    var stickerPageLayout: Int = 0
        private set
    // Emotion pages use category 1, which is also the default; large pages take a Sticker category
    // constant.
    var category = 1
        private set
    // Kept in step by setSize; for example, 3 rows by 8 columns give 24 stickers per page.
    var countPerPage: Int = 1
        private set
    var rows = 1
        private set
    var columns = 1
        private set
    /**
     * The sticker page layout type.
     */
    private var stickerPageViewType: Int = 0

    private fun setSize(rows: Int, columns: Int) {
        this.rows = rows
        this.columns = columns
        this.countPerPage = this.rows * this.columns
    }

    // Sets the page type and its layout resource together so the two stay matched.
    private fun setStickerPageLayout(pageViewType: Int, stickerPageLayoutId: Int) {
        this.stickerPageViewType = pageViewType
        this.stickerPageLayout = stickerPageLayoutId
    }

    companion object {

        /**
         * The small sticker page.
         */
        private val PAGE_VIEW_TYPE_SMALL = 1
        /**
         * The large sticker page.
         */
        private val PAGE_VIEW_TYPE_LARGE = 2

        fun getInstanceForEmotion(context: Context): StickerPageConfig {
            val config = StickerPageConfig()
            config.category = 1
            config.setSize(context.resources.getInteger(R.integer.sticker_small_rows),
                    context.resources.getInteger(R.integer.sticker_small_columns))
            config.stickerItemLayout = R.layout.item_sticker_small
            config.setStickerPageLayout(PAGE_VIEW_TYPE_SMALL, R.layout.item_sticker_page_small)
            return config
        }

        fun getInstanceForMale(context: Context): StickerPageConfig {
            return getInstanceForLarge(context, Sticker.STICKER_CATEGORY__MALE)
        }

        fun getInstanceForFemale(context: Context): StickerPageConfig {
            return getInstanceForLarge(context, Sticker.STICKER_CATEGORY__FEMALE)
        }

        fun getInstanceForDog(context: Context): StickerPageConfig {
            return getInstanceForLarge(context, Sticker.STICKER_CATEGORY__DOG)
        }

        /**
         * Shared body of the male, female and dog factories; only the category differs between
         * them.
         */
        private fun getInstanceForLarge(context: Context, category :Int): StickerPageConfig {
            val config = StickerPageConfig()
            config.category = category
            config.setSize(context.resources.getInteger(R.integer.sticker_large_rows),
                    context.resources.getInteger(R.integer.sticker_large_columns))
            config.stickerItemLayout = R.layout.item_sticker_large
            config.setStickerPageLayout(PAGE_VIEW_TYPE_LARGE, R.layout.item_sticker_page_large)
            return config
        }
    }
}
