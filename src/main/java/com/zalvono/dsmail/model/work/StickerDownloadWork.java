/*
 * Downloads one sticker by id into the file at its download path, creating the parent folder
 * first. After the response, the file is deleted if it is not a picture, so only image files
 * remain at sticker paths.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.Sticker;
import com.zalvono.dsmail.net.request.ApiSticker;
import com.zalvono.dsmail.util.Utilities;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.DownloadResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.io.File;

/**
 * A work to download a specified sticker. 
 * 
 *
 * @param <Result>
 */
public class StickerDownloadWork<Result> extends
        AbstractApiRequestWork<Result, DownloadResponseVo> {

    private Sticker mSticker;

    /**
     * Package-private; StickerAllDownloadWork in the same package creates these.
     */
    StickerDownloadWork(WorkEnvironment workEnvironment, Sticker sticker) {
        super(workEnvironment);
        mSticker = sticker;
    }

    @Override
    protected ApiRequestCall<DownloadResponseVo> onPrepareRequestCall() {

        // Prepare folder for sticker downloaded file
        File downloadedStickerFile = new File(mSticker.getPathDownload());
        // The parent folder must exist before the API writes the file there. The result of mkdirs
        // is ignored, and it is false when the folder already exists.
        downloadedStickerFile.getParentFile().mkdirs();

        // Prepare API
        ApiSticker apiSticker = new ApiSticker();
        // The download target is the same path that onHandleResponse checks later.
        ApiRequestCall<DownloadResponseVo> downloadRequestCall = apiSticker.setAsGet(
                mSticker.getId(), downloadedStickerFile.getPath());

        return downloadRequestCall;
    }

    @Override
    protected void onHandleResponse(DownloadResponseVo fileVo) {

        File file = new File(mSticker.getPathDownload());

        /* Delete file if it is not a picture. */
        if (!Utilities.isPicture(file) && file.exists()) {
            // Removing the file makes StickerAllDownloadWork treat this sticker as not downloaded
            // and retry it.
            file.delete();
        }
    }

}
