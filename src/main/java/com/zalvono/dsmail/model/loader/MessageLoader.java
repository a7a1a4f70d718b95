/*
 * Loads one message by id off the main thread through an AndroidX AsyncTaskLoader, handing the
 * query and the truncation flag to DataSetManager. The remaining lifecycle overrides only call
 * through to the base class.
 */
package com.zalvono.dsmail.model.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.runtime.DataSetManager;

public class MessageLoader extends AsyncTaskLoader<Message> {

    private long mMessageId;
    private DataSetManager mDataSetManager;
    private boolean mIsToTryTruncated = true;

    public MessageLoader(Context context, DataSetManager dataSetMgr, long messageId,
            boolean isToTryTruncated) {
        super(context);

        mMessageId = messageId;
        mIsToTryTruncated = isToTryTruncated;

        mDataSetManager = dataSetMgr;
    }

    @Override
    public Message loadInBackground() {
        // Runs on the loader's worker thread, and whatever queryMessage returns, null included, is
        // delivered as the result.
        return mDataSetManager.queryMessage(mMessageId, mIsToTryTruncated);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Forces a fresh query on every start, because no delivered result is cached to hand back.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public void onCanceled(Message data) {
        super.onCanceled(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }

    @Override
    public void deliverResult(Message data) {
        super.deliverResult(data);
    }
}
