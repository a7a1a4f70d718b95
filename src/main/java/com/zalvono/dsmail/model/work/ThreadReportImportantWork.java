/*
 * Builds the request that sets or clears the important flag on a group of threads from a stored
 * copy of their IDs and the chosen flag value.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork;
import com.zalvono.dsmail.net.request.ApiThread;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ThreadReportImportantWork extends BaseMailClientApiRequestWork {

    private List<Long> mIdListList;
    private boolean mReportAsImportant;

    public ThreadReportImportantWork(WorkEnvironment environment, List<Long> idList, boolean reportAsImportant) {
        super(environment);
        // Copied so the caller can reuse or edit its list afterwards without changing this
        // request.
        mIdListList = new ArrayList<>(idList);
        mReportAsImportant = reportAsImportant;
    }

    @Override
    protected ApiRequestCall onPrepareRequestCall() {
        ApiThread apiThread = new ApiThread();
        // One call covers both directions: false asks for the threads to be set as not important.
        return apiThread.setAsSetImportant(mIdListList, mReportAsImportant);
    }
}
