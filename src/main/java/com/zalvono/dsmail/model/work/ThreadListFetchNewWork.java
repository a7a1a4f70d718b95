/*
 * Combines two thread-list requests on the same data source: one for threads newer than a given
 * modification time, and one used only for the total count. The sub-works are created in
 * onPrepareRequestWorkList. Both getters therefore work only after the compound work has prepared
 * and run them; before that, the fields they read are null.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.MessageThread;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ThreadListFetchNewWork extends AbstractApiCompoundWork {
    private ThreadListFetchWork mThreadListWorkFetchNew;
    private ThreadListFetchWork mThreadListWorkGetTotal;

    private DataSourceInfo mDataSourceInfo;
    private long mLastModifiedTime;
    /**
     * generateInstance passes -1, while generateInstanceWithLimit passes the caller's limit, which
     * is 80 from the fetch-all-new factory in ThreadListFetchAndUpdateWork.
     */
    private int mLimit = -1;

    private ThreadListFetchNewWork(WorkEnvironment environment, DataSourceInfo dataSourceInfo, long lastModifiedTime, int limit) {
        super(environment);

        mDataSourceInfo = dataSourceInfo;
        mLastModifiedTime = lastModifiedTime;
        mLimit = limit;
    }

    public static ThreadListFetchNewWork generateInstance(
            WorkEnvironment environment,
            DataSourceInfo dataSourceInfo,
            long lastModifiedTime
    ) {
        return new ThreadListFetchNewWork(environment, dataSourceInfo, lastModifiedTime, -1);
    }

    public static ThreadListFetchNewWork generateInstanceWithLimit(
            WorkEnvironment environment,
            DataSourceInfo dataSourceInfo,
            long lastModifiedTime,
            int limit
    ) {
        return new ThreadListFetchNewWork(environment, dataSourceInfo, lastModifiedTime, limit);
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
        WorkEnvironment environment = getWorkEnvironment();
        mThreadListWorkFetchNew = ThreadListFetchWork.generateForFetchNew(
                environment,
                mDataSourceInfo,
                mLastModifiedTime,
                mLimit
        );
        // The total comes from a separate listing by the search condition at offset 0 and limit 0,
        // not from the newer-than request.
        mThreadListWorkGetTotal = ThreadListFetchWork.generateForGetTotal(environment, mDataSourceInfo);

        List<AbstractApiRequestWork> workList = new ArrayList<>();
        workList.add(mThreadListWorkFetchNew);
        workList.add(mThreadListWorkGetTotal);
        return workList;
    }

    public int getResultTotalCount() {
        // Reads the get-total sub-work, so it is unaffected by the newer-than filter or its limit.
        return mThreadListWorkGetTotal.getResultTotalCount();
    }

    public List<MessageThread> getResultThreadList() {
        // Holds only the threads returned by the newer-than request.
        return mThreadListWorkFetchNew.getResultThreadList();
    }
}
