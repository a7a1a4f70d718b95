/*
 * Downloads one sticker image to its pathDownload and removes the file afterwards if it is not a
 * picture. onPrepareRequestCall creates the parent directories and requests the sticker by id into
 * that path, and onHandleResponse checks the saved file.
 */
package com.zalvono.dsmail.model.work.sticker

import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiSticker
import com.zalvono.dsmail.util.Utilities
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.DownloadResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import java.io.File

class StickerDownloadWork(workEnvironment: WorkEnvironment, private val mSticker: Sticker) :
    BaseMailClientApiRequestWork<Unit, DownloadResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<DownloadResponseVo> {
        // mkdirs runs first so the download has a directory to write into. Its false result, as
        // when the directories already exist, is ignored.
        val downloadFile = File(mSticker.pathDownload)
        //noinspection ResultOfMethodCallIgnored
        downloadFile.parentFile.mkdirs()

        return ApiSticker().setAsGet(mSticker.id, downloadFile.path)
    }

    /**
     * Deleting a non-picture file leaves the path without a file, so
     * StickerAllCategoryInfoFetchAndUpdateWork selects this sticker again on its next run, since
     * its filter picks stickers whose file does not exist.
     */
    override fun onHandleResponse(responseVo: DownloadResponseVo) {
        val downloadedFile = File(mSticker.pathDownload)
        // 可能取得的檔案不是圖片檔
        if (!Utilities.isPicture(downloadedFile) && downloadedFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            downloadedFile.delete()
        }
    }
}
