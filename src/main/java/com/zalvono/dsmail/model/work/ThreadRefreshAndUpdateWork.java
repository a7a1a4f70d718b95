/*
 * Requests threads by id, converts them, writes them to the UI cache and the database through the
 * cache manager, and returns them as the work's result.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.MessageThread;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.net.request.ApiThread;
import com.zalvono.dsmail.net.vos.ThreadVo;
import com.zalvono.dsmail.net.vos.response.ThreadListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetch threads by id from server and put them into ui cache and db.
 */
public class ThreadRefreshAndUpdateWork extends AbstractApiRequestWork<List<MessageThread>, ThreadListResponseVo> {
    private List<Long> mThreadIdList;
    /**
     * Starts empty, so a failed response yields an empty list as the result instead of null.
     */
    private List<MessageThread> mThreadList = new ArrayList<>();

    /**
     * Single-id form: it wraps the id in a one-element list so that the same get request is used.
     */
    public ThreadRefreshAndUpdateWork(WorkEnvironment environment, long threadId) {
        super(environment);
        mThreadIdList = new ArrayList<>();
        mThreadIdList.add(threadId);
    }

    public ThreadRefreshAndUpdateWork(WorkEnvironment environment, List<Long> threadIdList) {
        super(environment);
        mThreadIdList = new ArrayList<>(threadIdList);
    }

    @Override
    protected ApiRequestCall<ThreadListResponseVo> onPrepareRequestCall() {
        return new ApiThread().setAsGet(mThreadIdList);
    }

    @Override
    protected void onHandleResponse(ThreadListResponseVo response) {
        if (response.isSuccess()) {
            List<ThreadVo> threadVoList = response.getThreadList();
            for (ThreadVo threadVo : threadVoList) {
                MessageThread thread = new MessageThread(threadVo);
                mThreadList.add(thread);
            }

            // The cache and the database are updated only on success, in one call, after every
            // thread has been converted.
            StatusManager.getCacheManagerInstance().updateThreadListToUiCacheAndDb(mThreadList);
        }
    }

    @Override
    protected void onSetResult(WorkStatusHandler<List<MessageThread>> handler) {
        super.onSetResult(handler);
        // The result is the list filled in onHandleResponse; it is set after the base class has
        // done its own result handling.
        handler.setResult(mThreadList);
    }
}
