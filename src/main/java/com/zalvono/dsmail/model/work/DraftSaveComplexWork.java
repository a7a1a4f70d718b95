/*
 * Saves a composing message to the server as a draft, either by updating an existing draft or by
 * creating a new one. The constructor picks the sub-work once: a message with a draft id gets a
 * DraftSetWork, any other gets a DraftCreateWork. getBaseWork hands that choice to the
 * LocalDraftProxyWork base. getRemoteDraftId reads back the server draft id from the chosen
 * sub-work.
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

public class DraftSaveComplexWork extends LocalDraftProxyWork {

    private static final String LOG_TAG = DraftSaveComplexWork.class.getSimpleName();

    private AbstractWork mBaseWork;

    public DraftSaveComplexWork(WorkEnvironment workEnvironment, ComposingMessage localDraft) {
        super(workEnvironment, localDraft);
        mBaseWork = new DummyWork<>(workEnvironment);
        // A message with draft id 17 updates draft 17 in place; a message without a draft id
        // creates a new draft.
        if (localDraft.isWithDraftId()) {
            Log.d(LOG_TAG, "DraftSetWork with draftId: " + localDraft.getDraftId());
            mBaseWork = new DraftSetWork(workEnvironment, localDraft.getDraftId(), localDraft);
        } else {
            Log.d(LOG_TAG, "DraftCreateWork");
            mBaseWork = new DraftCreateWork(workEnvironment, localDraft);
        }
    }

    @Override
    protected long getRemoteDraftId() {
        // Gets the id by passing a fresh SimpleWorkStatusHandler to the sub-work's onSetResult and
        // returning what it stores; for DraftSetWork that value is 0 unless the set request
        // succeeded.
        if (mBaseWork instanceof DraftSetWork) {
            WorkStatusHandler<Long> handler = new SimpleWorkStatusHandler<>();
            ((DraftSetWork) mBaseWork).onSetResult(handler);
            return handler.getResult();
        } else if (mBaseWork instanceof DraftCreateWork) {
            WorkStatusHandler<Long> handler = new SimpleWorkStatusHandler<>();
            ((DraftCreateWork) mBaseWork).onSetResult(handler);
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
