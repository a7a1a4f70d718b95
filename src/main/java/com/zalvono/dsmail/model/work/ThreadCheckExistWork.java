/*
 * Asks the server which of a given set of thread ids still exist in the mailbox or label that a
 * data set shows, and removes the rest from that data set's controller. onPrepareRequestCall
 * builds a request that depends on the kind of data source, and onHandleResponse compares the same
 * copied id list against the ids the server returns.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.DataSetInfo;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.set.DataSetController;
import com.zalvono.dsmail.net.request.ApiThread;
import com.zalvono.dsmail.net.vos.response.ThreadCheckExistResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThreadCheckExistWork<Result> extends AbstractApiRequestWork<Result, ThreadCheckExistResponseVo> {
    /**
     * Copy of the caller's id list, taken in the constructor, so that later changes to the
     * caller's list do not alter what is checked or removed.
     */
    private List<Long> mIdListList;
    private DataSetInfo mDataSetInfo;

    public ThreadCheckExistWork(
            WorkEnvironment environment,
            DataSetInfo dataSetInfo,
            List<Long> idList
    ) {
        super(environment);
        mDataSetInfo = dataSetInfo;
        mIdListList = new ArrayList<>(idList);
    }

    @Override
    protected ApiRequestCall<ThreadCheckExistResponseVo> onPrepareRequestCall() {
        DataSourceInfo dataSourceInfo = mDataSetInfo.getDataSourceInfo();
        ApiRequestCall<ThreadCheckExistResponseVo> call;
        // Only mailbox and label sources are supported; any other kind of source fails during
        // request preparation with an IllegalArgumentException.
        if (dataSourceInfo.isForMailbox()) {
            call = new ApiThread().setAsCheckExistInMailbox(mIdListList, dataSourceInfo.getMailboxId());
        } else if (dataSourceInfo.isForLabel()) {
            call = new ApiThread().setAsCheckExistInLabel(mIdListList, dataSourceInfo.getLabelId());
        } else {
            throw new IllegalArgumentException("dataSourceInfo should be for mailbox or for label");
        }
        return  call;
    }

    @Override
    protected void onHandleResponse(ThreadCheckExistResponseVo response) {
        if (response.isSuccess()) {
            DataSourceInfo dataSourceInfo = mDataSetInfo.getDataSourceInfo();
            DataSetController dataSetController = mDataSetInfo.getDataSetController();

            // The missing ids are the requested ids minus the returned ones: requesting 1, 2 and 3
            // and getting back 1 and 3 removes only 2. The set also folds duplicate ids into one.
            Set<Long> nonExistingIdSet = new HashSet<>(mIdListList);
            nonExistingIdSet.removeAll(response.getIdList());
            // The removal is skipped when there is no controller, or when the controller now holds
            // a different data source, so that a late response cannot prune another list.
            if (dataSetController != null && dataSetController.isTheSameDataSourceInfo(dataSourceInfo)) {
                dataSetController.remove(new ArrayList<>(nonExistingIdSet));
            }
        }
    }
}
