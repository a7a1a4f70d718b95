/*
 * Removes labels from threads by sending both the thread ids and the label ids in one request.
 * Both lists are copied at construction, so later changes by the caller do not affect the request,
 * and the base class handles the response.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiThread;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ThreadRemoveLabelWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
    private List<Long> mIdList;
    private List<Integer> mLebelIdList;

    public ThreadRemoveLabelWork(WorkEnvironment environment, List<Long> idList, List<Integer> lebelIdList) {
        super(environment);
        mIdList = new ArrayList<>(idList);
        mLebelIdList = new ArrayList<>(lebelIdList);
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        return new ApiThread().setAsRemoveLabel(mIdList, mLebelIdList);
    }
}
