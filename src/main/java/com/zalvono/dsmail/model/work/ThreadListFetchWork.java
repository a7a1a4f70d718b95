/*
 * Lists threads that match a data source's search condition and keeps the total count and the
 * converted threads for callers. Four factories set the offset, limit, mode and modification time.
 * onPrepareRequestCall uses the mode to pick a plain listing or a newer-than listing, and
 * onHandleResponse stores the results that the two getters return.
 */
package com.zalvono.dsmail.model.work;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.DataUtilities;
import com.zalvono.dsmail.model.data.MessageThread;
import com.zalvono.dsmail.model.data.SearchCondition;
import com.zalvono.dsmail.net.request.ApiThread;
import com.zalvono.dsmail.net.vos.ThreadVo;
import com.zalvono.dsmail.net.vos.response.ThreadListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ThreadListFetchWork<Result> extends AbstractApiRequestWork<Result, ThreadListResponseVo> {
    private DataSourceInfo mDataSourceInfo;
    /**
     * Taken from the data source in the constructor and used for every request that this work
     * prepares.
     */
    private SearchCondition mSearchCondition;
    private int mOffset;
    private int mLimit;
    private long mLastModifiedTime;
    /**
     * These stay 0 and null until a response has been handled.
     */
    private int mResultTotalCount;
    private List<MessageThread> mResultThreadList;

    private enum Mode {
        FirstTime,
        LoadMore,
        FetchNew,
        GetTotal;

        /**
         * Only FetchNew selects the newer-than request; FirstTime, LoadMore and GetTotal all use
         * the plain listing.
         */
        boolean isForFetchNew() {
            return (Mode.FetchNew == this);
        }
    }
    private Mode mMode = Mode.FirstTime;

    private ThreadListFetchWork(
            WorkEnvironment environment,
            DataSourceInfo dataSourceInfo,
            int offset,
            int limit,
            Mode mode,
            long lastModifiedTime
    ) {
        super(environment);

        mDataSourceInfo = dataSourceInfo;
        mSearchCondition = dataSourceInfo.getSearchCondition();

        mOffset = offset;
        mLimit = limit;
        mLastModifiedTime = lastModifiedTime;

        mMode = mode;
    }

    /**
     * First page: offset 0, limit 80 and no modification time.
     */
    public static ThreadListFetchWork generateForFirstTime(
            WorkEnvironment environment,
            DataSourceInfo dataSourceInfo
    ) {
        return new ThreadListFetchWork(
                environment,
                dataSourceInfo,
                0,
                80,
                Mode.FirstTime,
                0
        );
    }

    public static ThreadListFetchWork generateForLoadMore(
            WorkEnvironment environment,
            DataSourceInfo dataSourceInfo,
            int offset,
            int limit
    ) {
        return new ThreadListFetchWork(
                environment,
                dataSourceInfo,
                offset,
                limit,
                Mode.LoadMore,
                0
        );
    }

    /**
     * Always starts at offset 0; the limit is whatever ThreadListFetchNewWork passes, either -1 or
     * a caller's value.
     */
    public static ThreadListFetchWork generateForFetchNew(
            WorkEnvironment environment,
            DataSourceInfo dataSourceInfo,
            long lastModifiedTime,
            int limit
    ) {
        return new ThreadListFetchWork(
                environment,
                dataSourceInfo,
                0,
                limit,
                Mode.FetchNew,
                lastModifiedTime
        );
    }

    /**
     * A limit of 0 is passed; ThreadListFetchNewWork reads only the total from this work.
     */
    public static ThreadListFetchWork generateForGetTotal(
            WorkEnvironment environment,
            DataSourceInfo dataSourceInfo
    ) {
        return new ThreadListFetchWork(
                environment,
                dataSourceInfo,
                0,
                0,
                Mode.GetTotal,
                0
        );
    }

    @Override
    protected ApiRequestCall<ThreadListResponseVo> onPrepareRequestCall() {
        ApiRequestCall<ThreadListResponseVo> call;
        if (mMode.isForFetchNew()) {
            call = new ApiThread().setAsListByConditionNewerThanLastModified(
                    mSearchCondition,
                    mLastModifiedTime,
                    mOffset,
                    mLimit
            );
        } else {
            call = new ApiThread().setAsListByCondition(mSearchCondition, mOffset, mLimit);
        }
        return call;
    }

    @Override
    protected void onHandleResponse(ThreadListResponseVo response) {
        // The total and the thread list are stored without checking response.isSuccess();
        // ThreadListFetchAndUpdateWork makes its update depend on success separately.
        mResultTotalCount = response.getTotal();

        Collection<ThreadVo> threadVoList = response.getThreadList();
        // Guava's Collections2.transform returns a lazy view that converts each ThreadVo when it
        // is accessed. Copying the view into an ArrayList converts every element once and detaches
        // the result from the response's collection.
        Collection<MessageThread> threadList = Collections2.transform(
                threadVoList,
                DataUtilities.getTransformFunctionFromThreadVoToMessageThread()
        );
        mResultThreadList = new ArrayList<>(threadList);
    }

    public int getResultTotalCount() {
        return mResultTotalCount;
    }

    public List<MessageThread> getResultThreadList() {
        return mResultThreadList;
    }
}
