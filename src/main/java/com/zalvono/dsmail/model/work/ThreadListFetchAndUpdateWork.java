/*
 * Wraps a thread-list fetch and writes its result into the data set's controller. Static factories
 * choose the wrapped request, either a page fetch through ThreadListFetchWork or a newer-than
 * fetch through ThreadListFetchNewWork. They also choose the handler that decides whether the
 * result is inserted or replaces the list. When the response arrives, onHandleResponse reads the
 * total and the threads from the wrapped work and passes them, with the success flag, to that
 * handler.
 */
package com.zalvono.dsmail.model.work;

import android.support.annotation.NonNull;

import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.data.DataSetInfo;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.MessageThread;
import com.zalvono.dsmail.model.data.set.DataSetController;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestProxyWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ThreadListFetchAndUpdateWork extends AbstractApiRequestProxyWork {
    private static final String LOG_TAG = ThreadListFetchAndUpdateWork.class.getSimpleName();

    private DataSetInfo mDataSetInfo;

    /**
     * The request that actually runs. getBaseWork returns it to the proxy base class, and
     * onHandleResponse checks its concrete class to read the results.
     */
    private AbstractApiRequestWork mBaseWork;

    /**
     * Set to the inserting handler in the constructor; the first-time and fetch-all-new factories
     * overwrite it after construction with a replacing handler.
     */
    private UpdateUiCacheDataSetHandler mHandler;

    private enum Type {
        FirstTime,
        LoadMore,
        FetchNew
    }
    /**
     * Used only in the debug log in onHandleResponse; fetch-all-new is also tagged FetchNew.
     */
    private Type mType = Type.FetchNew;

    private interface UpdateUiCacheDataSetHandler {
        /**
         * isNewResult carries response.isSuccess() from onHandleResponse, and total carries the
         * count read from the wrapped work.
         */
        void updateThreadList(DataSetInfo dataSetInfo, List<MessageThread> threadList, int total, boolean isNewResult);
    }

    private ThreadListFetchAndUpdateWork(
            WorkEnvironment environment,
            DataSetInfo dataSetInfo,
            AbstractApiRequestWork baseWork,
            Type type
    ) {
        super(environment);
        mDataSetInfo = dataSetInfo;
        mBaseWork = baseWork;
        mType = type;

        // This is the default handler, kept by load-more and fetch-new, and it inserts the
        // returned threads. It only acts on a successful response.
        mHandler = new UpdateUiCacheDataSetHandler() {
            @Override
            public void updateThreadList(
                    DataSetInfo dataSetInfo,
                    List<MessageThread> threadList,
                    int total,
                    boolean isNewResult
            ) {
                DataSourceInfo dataSourceInfo = dataSetInfo.getDataSourceInfo();
                DataSetController dataSetController = dataSetInfo.getDataSetController();
                // The data-source check keeps a result from being written into a controller that
                // has since switched to another mailbox, label or search.
                if (isNewResult && dataSetController.isTheSameDataSourceInfo(dataSourceInfo)) {
                    dataSetController.insert(threadList, total);
                }
            }
        };
    }

    /**
     * Builds a work for the first page, at offset 0 with the limit of 80 set in
     * ThreadListFetchWork, and gives it a handler that replaces the whole list.
     */
    static ThreadListFetchAndUpdateWork generateForFirstTime(
            WorkEnvironment environment,
            DataSetInfo dataSetInfo
    ) {
        DataSourceInfo dataSourceInfo = dataSetInfo.getDataSourceInfo();
        AbstractApiRequestWork apiWork = ThreadListFetchWork.generateForFirstTime(environment, dataSourceInfo);
        ThreadListFetchAndUpdateWork instance = new ThreadListFetchAndUpdateWork(environment, dataSetInfo, apiWork, Type.FirstTime);
        instance.mHandler = new UpdateUiCacheDataSetHandler() {
            @Override
            public void updateThreadList(
                    DataSetInfo dataSetInfo,
                    List<MessageThread> threadList,
                    int total,
                    boolean isNewResult
            ) {
                DataSourceInfo dataSourceInfo = dataSetInfo.getDataSourceInfo();
                DataSetController dataSetController = dataSetInfo.getDataSetController();
                if (isNewResult && dataSetController.isTheSameDataSourceInfo(dataSourceInfo)) {
                    // Replacing rather than inserting drops the threads cached from an earlier
                    // listing. Only this handler passes the third argument as true; the
                    // fetch-all-new handler uses the two-argument form.
                    dataSetController.replace(threadList, total, true);
                }
            }
        };
        return instance;
    }

    /**
     * Fetches the page at the given offset and limit and keeps the default handler, so the threads
     * are inserted into what the controller already holds.
     */
    static ThreadListFetchAndUpdateWork generateForLoadMore(
            WorkEnvironment environment,
            DataSetInfo dataSetInfo,
            int offset,
            int limit
    ) {
        DataSourceInfo dataSourceInfo = dataSetInfo.getDataSourceInfo();
        AbstractApiRequestWork apiWork = ThreadListFetchWork.generateForLoadMore(environment, dataSourceInfo, offset, limit);
        ThreadListFetchAndUpdateWork instance = new ThreadListFetchAndUpdateWork(environment, dataSetInfo, apiWork, Type.LoadMore);
        return instance;
    }

    /**
     * Fetches threads newer than lastModifiedTime without a caller limit (ThreadListFetchNewWork
     * passes -1) and inserts them through the default handler.
     */
    static ThreadListFetchAndUpdateWork generateForFetchNew(
            WorkEnvironment environment,
            DataSetInfo dataSetInfo,
            long lastModifiedTime
    ) {
        DataSourceInfo dataSourceInfo = dataSetInfo.getDataSourceInfo();
        AbstractApiRequestWork apiWork = ThreadListFetchNewWork.generateInstance(environment, dataSourceInfo, lastModifiedTime);
        ThreadListFetchAndUpdateWork instance = new ThreadListFetchAndUpdateWork(environment, dataSetInfo, apiWork, Type.FetchNew);
        return instance;
    }

    /**
     * Fetches threads newer than lastModifiedTime with a limit of 80 and, unlike
     * generateForFetchNew, replaces the controller's list with them.
     */
    static ThreadListFetchAndUpdateWork generateForFetchAllNew(
            WorkEnvironment environment,
            DataSetInfo dataSetInfo,
            long lastModifiedTime
    ) {
        DataSourceInfo dataSourceInfo = dataSetInfo.getDataSourceInfo();
        AbstractApiRequestWork apiWork =
                ThreadListFetchNewWork.generateInstanceWithLimit(environment, dataSourceInfo, lastModifiedTime, 80);
        ThreadListFetchAndUpdateWork instance = new ThreadListFetchAndUpdateWork(environment, dataSetInfo, apiWork, Type.FetchNew);
        instance.mHandler = new UpdateUiCacheDataSetHandler() {
            @Override
            public void updateThreadList(
                    DataSetInfo dataSetInfo,
                    List<MessageThread> threadList,
                    int total,
                    boolean isNewResult
            ) {
                DataSourceInfo dataSourceInfo = dataSetInfo.getDataSourceInfo();
                DataSetController dataSetController = dataSetInfo.getDataSetController();

                // Like the first-time handler, only a successful response replaces the list.
                if (isNewResult && dataSetController.isTheSameDataSourceInfo(dataSourceInfo)) {
                    dataSetController.replace(threadList, total);
                }
            }
        };
        return instance;
    }

    /**
     * Chooses between an incremental load and a full load, based on the last known modification
     * time.
     */
    static ThreadListFetchAndUpdateWork generateForSafeFetchNew(
            WorkEnvironment environment,
            DataSetInfo dataSetInfo,
            long lastModifiedTime
    ) {
        if (lastModifiedTime != 0) {
            // One is added before the newer-than request is built, so a stored time of 1000 is
            // sent as 1001.
            return generateForFetchNew(environment, dataSetInfo, lastModifiedTime + 1);
        } else {
            // A time of 0 gives no point to fetch newer than, so the work falls back to the
            // first-page load, which replaces the list.
            return generateForFirstTime(environment, dataSetInfo);
        }
    }

    @NonNull
    @Override
    protected AbstractApiRequestWork getBaseWork() {
        return mBaseWork;
    }

    @Override
    protected void onHandleResponse(BasicResponseVo response) {
        // The base class handling runs first; the results are then read from the wrapped work.
        super.onHandleResponse(response);

        List<MessageThread> threadList = new ArrayList<>();
        // These defaults, an empty list and 0, are what the handler receives if the wrapped work
        // is neither of the two known types.
        int total = 0;

        if (mBaseWork instanceof ThreadListFetchWork) {
            ThreadListFetchWork work = (ThreadListFetchWork) mBaseWork;
            total = work.getResultTotalCount();
            threadList = work.getResultThreadList();
        } else if (mBaseWork instanceof ThreadListFetchNewWork) {
            ThreadListFetchNewWork work = (ThreadListFetchNewWork) mBaseWork;
            total = work.getResultTotalCount();
            threadList = work.getResultThreadList();
        }

        SynoLog.d(LOG_TAG, "type: " + mType + ", resultTotalCount: " +
                total + ", resultThreadList.size():" + threadList.size());

        if (mHandler != null) {
            // The success flag decides whether the handler writes anything: a failed response
            // still reaches the handler but leaves the controller untouched.
            mHandler.updateThreadList(mDataSetInfo, threadList, total, response.isSuccess());
        }
    }
}
