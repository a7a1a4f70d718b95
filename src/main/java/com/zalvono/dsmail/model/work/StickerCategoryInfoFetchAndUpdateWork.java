package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.Sticker;
import com.zalvono.dsmail.net.request.ApiSticker;
import com.zalvono.dsmail.net.vos.member.StickerVo;
import com.zalvono.dsmail.net.vos.response.StickerListResponseVo;
import com.zalvono.dsmail.providers.util.StickerUtils;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A work that fetches info of a specified category of stickers and update the database
 * correspondingly.
 * 
 *
 */
public class StickerCategoryInfoFetchAndUpdateWork<Result> extends
        AbstractApiRequestWork<Result, StickerListResponseVo> {

    /** A list of sticker info of a specified category by {@link #mCategory} */
    private List<Sticker> mStickerList;

    /** Sticker category in the work */
    private int mCategory;

    /**
     * Private so that instances come only from the factory methods, which fix the category number.
     */
    private StickerCategoryInfoFetchAndUpdateWork(WorkEnvironment workEnvironment, int category) {
        super(workEnvironment);

        mCategory = category;
        mStickerList = new ArrayList<Sticker>();
    }

    /**
     * Generates a work with 'emotion' category
     * 
     * @param workEnvironment
     * @return A work with 'emotion' category.
     */
    public static StickerCategoryInfoFetchAndUpdateWork generateInstanceForEmotion(
            WorkEnvironment workEnvironment) {
        // Emotion is category 1. The methods below use 2 for male, 3 for female and 4 for dog.
        return new StickerCategoryInfoFetchAndUpdateWork<Object>(workEnvironment, 1);
    }

    /**
     * Generates a work with 'male' category
     * 
     * @param workEnvironment
     * @return A work with 'male' category.
     */
    public static StickerCategoryInfoFetchAndUpdateWork generateInstanceForMale(
            WorkEnvironment workEnvironment) {
        return new StickerCategoryInfoFetchAndUpdateWork<Object>(workEnvironment, 2);
    }

    /**
     * Generates a work with 'female' category
     * 
     * @param workEnvironment
     * @return A work with 'female' category.
     */
    public static StickerCategoryInfoFetchAndUpdateWork generateInstanceForFemale(
            WorkEnvironment workEnvironment) {
        return new StickerCategoryInfoFetchAndUpdateWork<Object>(workEnvironment, 3);
    }

    /**
     * Generates a work with 'dog' category
     * 
     * @param workEnvironment
     * @return A work with 'dog' category.
     */
    public static StickerCategoryInfoFetchAndUpdateWork generateInstanceForDog(
            WorkEnvironment workEnvironment) {
        return new StickerCategoryInfoFetchAndUpdateWork<Object>(workEnvironment, 4);
    }

    @Override
    protected ApiRequestCall<StickerListResponseVo> onPrepareRequestCall() {

        ApiSticker apiSticker = new ApiSticker();
        // The server is asked for the one category fixed at construction.
        return apiSticker.setAsList(mCategory);
    }

    @Override
    protected void onHandleResponse(StickerListResponseVo stickerListResponseVo) {

        // Generate Sticker object from fetch result (StickerVO)
        List<StickerVo> stickerVoList = stickerListResponseVo.getStickerList();

        // Every returned entry is kept; unlike message fetching, there is no per-entry failure
        // check.
        for (StickerVo stickerVo : stickerVoList) {
            Sticker sticker = new Sticker(stickerVo);
            mStickerList.add(sticker);
        }

        // The whole converted list is handed over together with its category number.
        StickerUtils.updateStickerList(getWorkEnvironment().getContext(), mCategory, mStickerList);
    }

}
