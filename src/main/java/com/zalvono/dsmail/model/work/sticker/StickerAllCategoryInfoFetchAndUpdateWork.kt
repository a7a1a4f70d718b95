/*
 * Refreshes sticker metadata for four categories and works out which stickers still need their
 * image file downloaded. onPrepareRequestWorkList runs one StickerCategoryInfoFetchAndUpdateWork
 * per category. onHandleResponse takes a snapshot of each stored sticker's lastModifiedTime before
 * the base handling, then re-reads the stored list and compares the two. The resulting list is
 * exposed through stickersNeedDownload, which StickerComplexWork passes on to
 * StickerAllDownloadWork.
 */
package com.zalvono.dsmail.model.work.sticker

import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.providers.sticker.StickerUtils
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import java.io.File

class StickerAllCategoryInfoFetchAndUpdateWork(workEnvironment: WorkEnvironment) :
    AbstractApiCompoundWork<Unit>(workEnvironment) {
    
    /**
     * Filled in onHandleResponse and exposed read-only through stickersNeedDownload.
     */
    private val mStickersNeedDownload = ArrayList<Sticker>()
    
    override fun onPrepareRequestWorkList(): MutableList<AbstractApiRequestWork<*, *>> {
        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        workList.add(StickerCategoryInfoFetchAndUpdateWork.generateInstanceForMale(workEnvironment))
        workList.add(StickerCategoryInfoFetchAndUpdateWork.generateInstanceForFemale(workEnvironment))
        workList.add(StickerCategoryInfoFetchAndUpdateWork.generateInstanceForDog(workEnvironment))
        workList.add(StickerCategoryInfoFetchAndUpdateWork.generateInstanceForEmotion(workEnvironment))
        return workList
    }

    val stickersNeedDownload: List<Sticker>
        get() = mStickersNeedDownload
    
    override fun onHandleResponse(responseVo: CompoundResponseVo) {

        // Read before super.onHandleResponse, so the times reflect the stored list as it was
        // before that step and give a baseline for spotting changed stickers.
        val oldStickers = StickerUtils.queryStickerList(workEnvironment.context)
        val oldStickerModifiedTimeMap = HashMap<Int, Long>()
        for (oldSticker in oldStickers) {
            oldStickerModifiedTimeMap[oldSticker.id] = oldSticker.lastModifiedTime
        }

        super.onHandleResponse(responseVo)
        
        // build download list
        val stickerDownloadList = StickerUtils.queryStickerList(workEnvironment.context)
            .filter {
                val downloadedFile = it.pathDownload?.let { path -> File(path) }
                // A sticker missing from the snapshot gets 0, so a new sticker with any nonzero
                // time counts as changed. For example, a stored time of 100 against a new time of
                // 200 means changed.
                val downloadedModifiedTime = oldStickerModifiedTimeMap[it.id] ?: 0L
                // When the time changed, the stale file is deleted. If delete returns true, the
                // file is gone and the exists check below selects the sticker. If delete returns
                // false, the sticker is selected at once. With no path, no delete is tried and the
                // null check below selects it.
                if (it.lastModifiedTime != downloadedModifiedTime &&
                    downloadedFile?.delete() == false) {
                    // okay, something wrong. Let's redownload them.
                    return@filter true
                }
                // An unchanged sticker is selected only when it has no path or its file is
                // missing, so an existing, current file is skipped.
                downloadedFile == null || !downloadedFile.exists()
            }
        
        mStickersNeedDownload.addAll(stickerDownloadList)
    }
}
