/*
 * Saves a composing message as a server draft and sends it. The constructor chooses the sub-work
 * once: a message with a draft id gets DraftSetAndSendWork, any other gets DraftCreateAndSendWork.
 * getBaseWork hands that choice to the LocalDraftProxyWork base. getRemoteDraftId reads the
 * resulting id back from the chosen sub-work.
 */
package com.zalvono.dsmail.model.work;

import android.support.annotation.NonNull;
import android.util.Log;

import com.zalvono.dsmail.model.data.ComposingMessage;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.DummyWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

public class DraftSendComplexWork extends LocalDraftProxyWork {

    private static final String LOG_TAG = DraftSendComplexWork.class.getSimpleName();

    private AbstractWork mBaseWork;

    public DraftSendComplexWork(WorkEnvironment workEnvironment, ComposingMessage localDraft) {
        super(workEnvironment, localDraft);

        mBaseWork = new DummyWork<>(workEnvironment);
        // With draft id 17 the existing draft is overwritten and then sent; without an id a new
        // draft is created and then sent.
        if (localDraft.isWithDraftId()) {
            Log.d(LOG_TAG, "DraftSetWork with draftId: " + localDraft.getDraftId());
            mBaseWork = new DraftSetAndSendWork(workEnvironment, localDraft.getDraftId(), localDraft);
        } else {
            Log.d(LOG_TAG, "DraftCreateWork");
            mBaseWork = new DraftCreateAndSendWork(workEnvironment, localDraft);
        }
    }

    @Override
    protected long getRemoteDraftId() {
        // The value is read through a fresh SimpleWorkStatusHandler; for DraftSetAndSendWork it is
        // the id returned by the send step, not the local draft id.
        if (mBaseWork instanceof DraftSetAndSendWork) {
            WorkStatusHandler<Long> handler = new SimpleWorkStatusHandler<>();
            ((DraftSetAndSendWork) mBaseWork).onSetResult(handler);
            return handler.getResult();
        } else if (mBaseWork instanceof DraftCreateAndSendWork) {
            WorkStatusHandler<Long> handler = new SimpleWorkStatusHandler<>();
            ((DraftCreateAndSendWork) mBaseWork).onSetResult(handler);
            return handler.getResult();
        } else {
            return 0;
        }
    }

    @Override
    @NonNull
    protected AbstractWork getBaseWork() {
        return mBaseWork;
    }
}
