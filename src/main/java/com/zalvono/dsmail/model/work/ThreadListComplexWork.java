/*
 * Groups a mailbox list refresh, a label refresh and one thread list fetch into a single compound
 * work. The constructor picks the thread fetch: the two-argument form loads the first page and
 * marks the work as a first load, while the offset-and-limit form loads more. The first-load flag
 * is passed on to the mailbox and label works.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.DataSetInfo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ThreadListComplexWork extends AbstractApiCompoundWork {
    private ThreadListFetchAndUpdateWork mThreadListFetchWork;
    /**
     * Stays false for load-more; only the first-load constructor sets it to true.
     */
    private boolean mIsFirstLoading = false;

    public ThreadListComplexWork(WorkEnvironment environment, DataSetInfo dataSetInfo) {
        super(environment);
        mIsFirstLoading = true;
        mThreadListFetchWork = ThreadListFetchAndUpdateWork.generateForFirstTime(environment, dataSetInfo);
    }

    public ThreadListComplexWork(WorkEnvironment environment,
                                 DataSetInfo dataSetInfo,
                                 int offset,
                                 int limit) {
        super(environment);
        mThreadListFetchWork = ThreadListFetchAndUpdateWork.generateForLoadMore(environment, dataSetInfo, offset, limit);
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
        WorkEnvironment environment = getWorkEnvironment();

        // The mailbox and label works are built anew each time the list is prepared, while the
        // thread fetch is the single instance created in the constructor.
        MailboxListComplexWork mailboxListComplexWork = new MailboxListComplexWork(environment, mIsFirstLoading);
        LabelFetchAndUpdateWork labelListWork = new LabelFetchAndUpdateWork(environment, mIsFirstLoading);

        List<AbstractApiRequestWork> workList = new ArrayList<>();
        workList.add(mailboxListComplexWork);
        workList.add(labelListWork);
        workList.add(mThreadListFetchWork);
        return workList;
    }
}
