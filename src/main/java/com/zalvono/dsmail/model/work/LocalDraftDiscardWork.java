/*
 * Deletes a locally stored draft thread without any server request, by passing its thread id and
 * the work environment's context to ThreadUtils.deleteThread when the work runs.
 */
package com.zalvono.dsmail.model.work;

import android.content.Context;

import com.zalvono.dsmail.providers.util.ThreadUtils;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LocalDraftDiscardWork extends AbstractWork {

    // parameters
    private long mDraftThreadId;

    public LocalDraftDiscardWork(WorkEnvironment workEnvironment, long localDraftThreadId) {
        super(workEnvironment);
        mDraftThreadId = localDraftThreadId;
    }

    @Override
    protected void onWork() {
        Context context = getWorkEnvironment().getContext();
        // deleteThread takes a list, so the single id is wrapped; thread 5 becomes [5].
        List<Long> threadIdList = new ArrayList<>();
        threadIdList.add(mDraftThreadId);
        ThreadUtils.deleteThread(context, threadIdList);
    }
}
