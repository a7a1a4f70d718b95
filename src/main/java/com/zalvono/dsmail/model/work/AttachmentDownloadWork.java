/*
 * Downloads one attachment by id into a target path and then adds the size of the written file to
 * the cache manager's running total. The request is built in onPrepareRequestCall, and
 * onHandleResponse receives its DownloadResponseVo. Progress is exposed unchanged from the base
 * class.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.net.request.ApiAttachment;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.DownloadResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import io.reactivex.Observable;

import java.io.File;

public class AttachmentDownloadWork<Result> extends AbstractApiRequestWork<Result, DownloadResponseVo> {

    private long mAttachmentId;
    private String mTargetPath;

    public AttachmentDownloadWork(WorkEnvironment environment, long attachmentId, String targetPath) {
        super(environment);
        mAttachmentId = attachmentId;
        mTargetPath = targetPath;
    }

    @Override
    public Observable<Long> getObservableProgress() {
        return super.getObservableProgress();
    }

    @Override
    protected ApiRequestCall<DownloadResponseVo> onPrepareRequestCall() {
        return (new ApiAttachment().setAsDownload(mAttachmentId, mTargetPath));
    }

    @Override
    protected void onHandleResponse(DownloadResponseVo responseVo) {
        // A canceled download, or one where no file exists at the target path, leaves the cache
        // size untouched. The total therefore grows only by files present on disk.
        if(!isCanceled()) {
            File file = new File(mTargetPath);
            if (file.exists()) {
                long size = file.length();
                StatusManager.getCacheManagerInstance().increaseSize(size);
            }
        }
    }
}
