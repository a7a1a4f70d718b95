package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiThread;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A work that add a list of mail labels to a list of threads
 * 
 * @see ThreadChangeLabelWork
 * 
 *
 */
public class ThreadAddLabelWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {

    /**
     * Thread ID to be changed
     */
    private List<Long> mIdList;

    /**
     * Label ID to be updated
     */
    private List<Integer> mLebelIdList;

    public ThreadAddLabelWork(WorkEnvironment workEnvironment, List<Long> idList,
            List<Integer> lebelIdList) {
        super(workEnvironment);

        // Keep copies of the source lists
        mIdList = new ArrayList<Long>(idList);
        // Both lists are copied so later changes to the caller's lists do not alter the request.
        mLebelIdList = new ArrayList<Integer>(lebelIdList);
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {

        ApiThread apiThread = new ApiThread();
        // Every listed label is added to every listed thread in one request. ThreadChangeLabelWork
        // uses this for its additions.
        return apiThread.setAsAddLabel(mIdList, mLebelIdList);
    }

}
