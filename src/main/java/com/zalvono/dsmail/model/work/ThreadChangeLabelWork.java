package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A compound work that adds and removes lists of mail labels to and from a list of threads
 * 
 * @see ThreadAddLabelWork
 * @see ThreadRemoveLabelWork
 * 
 *
 */
public class ThreadChangeLabelWork extends AbstractApiCompoundWork {

    /**
     * Thread ID to be changed
     */
    private List<Long> mThreadIdList;

    /**
     * Labe ID to be added to the threads
     */
    private List<Integer> mToBeAddedLebelIdList;

    /**
     * Labe ID to be removed from the threads
     */
    private List<Integer> mToBeRemovedLebelIdList;

    public ThreadChangeLabelWork(WorkEnvironment workEnvironment, List<Long> idList,
            List<Integer> toBeAddedLebelIdList,
            List<Integer> toBeRemovedLebelIdList) {
        super(workEnvironment);

        // Keep copies of the source lists
        mThreadIdList = new ArrayList<Long>(idList);
        // Copies are kept, and the same thread list is then given to both sub works.
        mToBeAddedLebelIdList = new ArrayList<Integer>(toBeAddedLebelIdList);
        mToBeRemovedLebelIdList = new ArrayList<Integer>(toBeRemovedLebelIdList);
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {

        // Both sub works are always created, even when the add or the remove list is empty.
        List<AbstractApiRequestWork> workList = new ArrayList<AbstractApiRequestWork>();
        WorkEnvironment workEnvironment = getWorkEnvironment();

        // Generate each sub work
        ThreadAddLabelWork<?> addLabelWork = new ThreadAddLabelWork<Object>(workEnvironment, mThreadIdList,
                mToBeAddedLebelIdList);
        ThreadRemoveLabelWork<?> removeLabelWork = new ThreadRemoveLabelWork<Object>(
                workEnvironment, mThreadIdList,
                mToBeRemovedLebelIdList);

        // Add each sub work to work list
        workList.add(addLabelWork);
        // Additions are placed ahead of removals in the list.
        workList.add(removeLabelWork);

        return workList;
    }

}
