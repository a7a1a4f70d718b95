/*
 * Downloads every stored sticker that has no file yet at its download path. onPrePrepare reads all
 * stickers from the database and keeps the missing ones in mStickerList. getWorkCount and
 * onPrepareRequestWork then read that list, so they depend on onPrePrepare having run first. Each
 * index becomes one StickerDownloadWork, run in sequence.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.Sticker;
import com.zalvono.dsmail.providers.util.StickerUtils;
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A work to download all stickers in database
 * 
 *
 */
public class StickerAllDownloadWork extends AbstractSequentialWork {
    
    // Sticker list to be downloaded
    private List<Sticker> mStickerList;

    public StickerAllDownloadWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected void onPrePrepare() {
        
        // Get all sticker info from database
        List<Sticker> allStickerList= StickerUtils.queryStickerList(getWorkEnvironment()
                .getContext());
        
        // Rebuilt on each call, so stickers from an earlier run are not counted twice.
        mStickerList = new ArrayList<Sticker>();
        
        // Filter out downloaded sticker
        for(Sticker sticker: allStickerList) {
            
            File stickerFile = new File(sticker.getPathDownload());
            
            // StickerDownloadWork deletes a downloaded file that is not a picture. That sticker
            // then has no file and is picked up again here on the next run.
            if(!stickerFile.exists()) {
                mStickerList.add(sticker);
            }
        }
    
    }

    @Override
    protected int getWorkCount() {
        // Zero when every sticker file exists, so no download is started.
        return mStickerList.size();
    }

    @Override
    protected AbstractWork onPrepareRequestWork(int workIndex, AbstractWork lastWork) {
        
        // Retrieve sticker to be downloaded
        Sticker sticker = mStickerList.get(workIndex);
        
        WorkEnvironment workEnvironment = getWorkEnvironment();
        // workIndex runs from 0 to getWorkCount() - 1, which keeps the get above within the list.
        return new StickerDownloadWork(workEnvironment, sticker);
    }

}
