/*
 * Fetches the sticker list for one category and writes it to local storage. onPrepareRequestCall
 * builds a list request for the category. onHandleResponse converts each returned item with
 * Sticker.getInstance, then passes the whole converted list with the category to
 * StickerUtils.updateStickerList. The constructor is private, so instances come only from the
 * companion factories, each fixing one category code.
 */
package com.zalvono.dsmail.model.work.sticker

import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiSticker
import com.zalvono.dsmail.net.vos.response.StickerListResponseVo
import com.zalvono.dsmail.providers.sticker.StickerUtils
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class StickerCategoryInfoFetchAndUpdateWork private constructor(
    workEnvironment: WorkEnvironment,
    private val mCategory: Int
) : BaseMailClientApiRequestWork<Unit, StickerListResponseVo>(workEnvironment) {
    
    /**
     * Collects the converted stickers in onHandleResponse and is handed as a whole to
     * updateStickerList.
     */
    private val mStickerList = ArrayList<Sticker>()
    
    override fun onPrepareRequestCall(): ApiRequestCall<StickerListResponseVo> {
        return ApiSticker().setAsList(mCategory)
    }
    
    override fun onHandleResponse(responseVo: StickerListResponseVo) {
        for (stickerVo in responseVo.stickerList) {
            val sticker = Sticker.getInstance(stickerVo)
            mStickerList.add(sticker)
        }
        
        // Storage is updated once, after every item is converted, rather than once per sticker.
        StickerUtils.updateStickerList(workEnvironment.context, mCategory, mStickerList)
    }
    
    /**
     * Emotion uses a named Sticker constant, while the other factories pass literal category
     * codes. StickerAllCategoryInfoFetchAndUpdateWork calls all four.
     */
    companion object {
        fun generateInstanceForEmotion(workEnvironment: WorkEnvironment): StickerCategoryInfoFetchAndUpdateWork {
            return StickerCategoryInfoFetchAndUpdateWork(workEnvironment, Sticker.STICKER_CATEGORY__VIRTUAL__EMOTION)
        }
        
        fun generateInstanceForMale(workEnvironment: WorkEnvironment): StickerCategoryInfoFetchAndUpdateWork {
            return StickerCategoryInfoFetchAndUpdateWork(workEnvironment, 2)
        }
        
        fun generateInstanceForFemale(workEnvironment: WorkEnvironment): StickerCategoryInfoFetchAndUpdateWork {
            return StickerCategoryInfoFetchAndUpdateWork(workEnvironment, 3)
        }
        
        fun generateInstanceForDog(workEnvironment: WorkEnvironment): StickerCategoryInfoFetchAndUpdateWork {
            return StickerCategoryInfoFetchAndUpdateWork(workEnvironment, 4)
        }
    }
}
