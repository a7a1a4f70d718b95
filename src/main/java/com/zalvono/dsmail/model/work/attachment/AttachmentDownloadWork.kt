/*
 * Downloads one attachment to a given local path and adds the saved file's size to the cache
 * manager's running total. onPrepareRequestCall builds the download request from the attachment's
 * identity and the target path. onHandleResponse runs after the response arrives and updates the
 * cache size.
 */
package com.zalvono.dsmail.model.work.attachment

import com.zalvono.dsmail.model.attachment.data.AttachmentIdentifyInfo
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiAttachment
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.DownloadResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import io.reactivex.Observable

import java.io.File

class AttachmentDownloadWork(
    workEnvironment: WorkEnvironment,
    private val attachmentIdentifyInfo: AttachmentIdentifyInfo,
    private val targetPath: String
) : BaseMailClientApiRequestWork<Unit, DownloadResponseVo>(
    workEnvironment
) {
    /**
     * Only forwards to the base progress stream, with no change.
     */
    override fun getObservableProgress(): Observable<Long> {
        return super.getObservableProgress()
    }

    override fun onPrepareRequestCall(): ApiRequestCall<DownloadResponseVo> {
        return ApiAttachment().setAsDownload(attachmentIdentifyInfo, targetPath)
    }

    override fun onHandleResponse(responseVo: DownloadResponseVo) {
        // A canceled download is not counted, even if part of the file was written.
        if (!isCanceled) {
            val file = File(targetPath)
            // The size is read from disk, so only bytes actually present at targetPath are added;
            // a missing file adds nothing.
            if (file.exists()) {
                val size = file.length()
                // Count the downloaded file toward the cache size
                StatusManager.getCacheManagerInstance().increaseSize(size)
            }
        }
    }
}
