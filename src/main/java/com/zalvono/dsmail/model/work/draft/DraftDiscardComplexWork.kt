package com.zalvono.dsmail.model.work.draft

import android.util.Log
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.sylib.syapi.webapi.work.AbstractProxyWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * The discard work may have two kinds of draft:
 * 1) a remote draft with draftId
 * 2) a pure local draft with threadId
 * We will use the draft id for the former case and the thread id for the latter.
 * A message that is not a draft gets a dummy work.
 * **/
class DraftDiscardComplexWork(workEnvironment: WorkEnvironment, draftMessage: Message) : AbstractProxyWork<Unit>(workEnvironment) {

    /**
     * Chosen once at construction; the proxy forwards all work to this one instance.
     */
    private val mBaseWork: AbstractWork<*>

    override fun getBaseWork(): AbstractWork<*> {
        return mBaseWork
    }

    companion object {
        private val LOG_TAG = DraftDiscardComplexWork::class.java.simpleName
    }

    init {
        mBaseWork = if (draftMessage.isDraft) {
            // Only reached for drafts. A local draft is discarded by its thread id, a remote one
            // by its draft id.
            if (draftMessage.isLocalDraft) {
                Log.d(LOG_TAG, "LocalDraftDiscardWork with threadId: " + draftMessage.threadId)
                LocalDraftDiscardWork(workEnvironment, draftMessage.threadId)
            } else {
                Log.d(LOG_TAG, "DraftDiscardWork with draftId: " + draftMessage.id)
                DraftDiscardWork(workEnvironment, draftMessage.id)
            }
        } else {
            Log.d(LOG_TAG, "DummyWork")
            // A non-draft message gets a work that does nothing, so callers can run the result the
            // same way in every case.
            DummyWork<Unit>(workEnvironment)
        }
    }
}
