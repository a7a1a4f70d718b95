/*
 * Groups four category fetches (male, female, dog, emotion) into one compound work. Each sub-work
 * asks the sticker API for the list of its category number (2, 3, 4 and 1 in the factory methods).
 * It then passes the resulting stickers to StickerUtils.updateStickerList for that category. The
 * sub-works share only the work environment and are independent of one another.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A compound work that fetches all catrgories of stickers info and update
 * the database correspondingly.
 * 
 *
 */
public class StickerAllCategoryInfoFetchAndUpdateWork extends AbstractApiCompoundWork {

    public StickerAllCategoryInfoFetchAndUpdateWork(WorkEnvironment environment) {
        super(environment);
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {

        // A new list is built each time, so preparing again does not duplicate the sub-works.
        List<AbstractApiRequestWork> workList = new ArrayList<AbstractApiRequestWork>();
        WorkEnvironment workEnvironment = getWorkEnvironment();

        // Generate each sub work
        StickerCategoryInfoFetchAndUpdateWork subWorkForMale = StickerCategoryInfoFetchAndUpdateWork
                .generateInstanceForMale(workEnvironment);
        StickerCategoryInfoFetchAndUpdateWork subWorkForFemale = StickerCategoryInfoFetchAndUpdateWork
                .generateInstanceForFemale(workEnvironment);
        StickerCategoryInfoFetchAndUpdateWork subWorkForDog = StickerCategoryInfoFetchAndUpdateWork
                .generateInstanceForDog(workEnvironment);
        StickerCategoryInfoFetchAndUpdateWork subWorkForEmotion = StickerCategoryInfoFetchAndUpdateWork
                .generateInstanceForEmotion(workEnvironment);

        // Add each sub work to work list
        workList.add(subWorkForMale);
        workList.add(subWorkForFemale);
        workList.add(subWorkForDog);
        workList.add(subWorkForEmotion);

        // Sub-works are listed in the order male, female, dog, emotion.
        return workList;
    }
}
