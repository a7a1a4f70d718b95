/*
 * Chooses at construction which work discards a given message, then delegates to it through the
 * proxy base class. A local draft is discarded by thread id, a server draft by its message id, and
 * a message that is not a draft gets a DummyWork. The same work type can therefore be created for
 * any message.
 */
package com.zalvono.dsmail.model.work;

import android.support.annotation.NonNull;
import android.util.Log;

import com.zalvono.dsmail.model.data.Message;
import com.zalvono.sylib.syapi.webapi.work.AbstractProxyWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.DummyWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class DraftDiscardComplexWork extends AbstractProxyWork {
    private static final String LOG_TAG = DraftDiscardComplexWork.class.getSimpleName();
    /**
     * Set once in the constructor on every branch, so getBaseWork returns the same non-null
     * instance each time.
     */
    private AbstractWork mBaseWork;

    public DraftDiscardComplexWork(WorkEnvironment environment, Message message) {
        super(environment);
        if(message.isDraft()) {
            if (message.isLocalDraft()) {
                Log.d(LOG_TAG, "LocalDraftDiscardWork with threadId: " + message.getThreadId());
                mBaseWork = new LocalDraftDiscardWork(environment, message.getThreadId());
            }else {
                Log.d(LOG_TAG, "DraftDiscardWork with drafId: " + message.getId());
                mBaseWork = new DraftDiscardWork(environment, message.getId());
            }
        }else{
            Log.d(LOG_TAG, "DummyWork");
            mBaseWork = new DummyWork(environment);
        }

    }

    @NonNull
    @Override
    protected AbstractWork getBaseWork() {
        return mBaseWork;
    }
}
