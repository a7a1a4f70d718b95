/*
 * Sends a spam report request for a list of thread ids and passes the reportAsSpam flag unchanged
 * to ApiThread. The ids are copied at construction, and no response hook is overridden, so the
 * base class handles the reply.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiThread;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ThreadReportSpamWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
    private List<Long> mIdListList;
    private boolean mReportAsSpam;

    public ThreadReportSpamWork(WorkEnvironment environment, List<Long> idList, boolean reportAsSpam) {
        super(environment);
        mIdListList = new ArrayList<>(idList);
        mReportAsSpam = reportAsSpam;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        return new ApiThread().setAsReportSpam(mIdListList, mReportAsSpam);
    }
}
