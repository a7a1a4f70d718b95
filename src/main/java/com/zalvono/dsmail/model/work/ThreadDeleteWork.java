/*
 * Sends a delete request for a list of thread ids through ApiThread. The ids are copied at
 * construction, and no response hook is overridden, so the base class handles the reply.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiThread;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ThreadDeleteWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
    private List<Long> mIdListList;

    public ThreadDeleteWork(WorkEnvironment environment, List<Long> idList) {
        super(environment);
        mIdListList = new ArrayList<>(idList);
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        // The request always carries the copy made in the constructor, not the caller's list.
        return new ApiThread().setAsDelete(mIdListList);
    }
}
