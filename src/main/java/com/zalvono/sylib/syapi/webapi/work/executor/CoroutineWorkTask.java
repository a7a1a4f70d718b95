/*
 * Runs a work once on a background executor and delivers its outcome to a status handler. The
 * executeOn variants all funnel into executeOnExecutor, which marks the task started, gives the
 * status handler the shared Handler and calls onPre, then submits runInBackground. That method
 * runs the work, lets it fill the status handler through deliverOutcome, then posts delivery to
 * the main looper. The Handler is the state shared between the task, the status handler and any
 * caller holding it: abort sets its flag and the main-thread delivery reads it.
 */
package com.zalvono.sylib.syapi.webapi.work.executor;

import android.os.Looper;
import android.util.Log;

import com.zalvono.sylib.syapi.webapi.net.exceptions.WorkException;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one work in the background and reports to its status handler: onPre on the caller's
 * thread before the work starts, then on the main thread the result or the exception, then
 * onPostFinally. An aborted task reports neither result nor exception, only onPostFinally.
 */
public class CoroutineWorkTask<Result> {
    private static final String LOG_TAG = CoroutineWorkTask.class.getSimpleName();
    /**
     * A cached pool makes threads on demand and reuses idle ones; execute uses it when no executor
     * is given.
     */
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private final AbstractWork<Result> mWork;
    private final WorkStatusHandler<Result> mStatusHandler;
    private final Handler mWorkTaskHandler;
    private final AtomicBoolean mIsStarted = new AtomicBoolean(false);
    /**
     * Delivery always goes to the main looper, whatever thread or executor ran the work.
     */
    private final android.os.Handler mMainHandler = new android.os.Handler(Looper.getMainLooper());

    public CoroutineWorkTask(AbstractWork<Result> work, WorkStatusHandler<Result> statusHandler) {
        mWork = work;
        // The Handler wraps the same work, so its abort reaches the running work.
        mWorkTaskHandler = new Handler(work);
        mStatusHandler = statusHandler;
    }

    public Handler getWorkTaskHandler() {
        return mWorkTaskHandler;
    }

    public CoroutineWorkTask<Result> execute() {
        return executeOnExecutor(DEFAULT_EXECUTOR);
    }

    public CoroutineWorkTask<Result> executeOnDispatcher(kotlinx.coroutines.CoroutineDispatcher dispatcher) {
        // The dispatcher is adapted to an Executor, so every variant takes the same start path.
        return executeOnExecutor(kotlinx.coroutines.ExecutorsKt.asExecutor(dispatcher));
    }

    public CoroutineWorkTask<Result> executeOnExecutor(Executor executor) {
        // compareAndSet makes the check and the flip one atomic step, so a second call throws even
        // when it races the first from another thread.
        if (!mIsStarted.compareAndSet(false, true)) {
            throw new IllegalStateException("A work task runs only once");
        }
        // onPre runs on the caller's thread before execute returns, so a caller that then waits
        // for its works (AttachmentUploadTaskManager.waitAllComplete) finds this one recorded.
        if (mStatusHandler != null) {
            mStatusHandler.setWorkHandler(mWorkTaskHandler);
            mStatusHandler.onPre();
        }
        executor.execute(this::runInBackground);
        return this;
    }

    private void runInBackground() {
        mWork.doWork();
        boolean isSuccess = false;
        try {
            isSuccess = mWork.deliverOutcome(mStatusHandler);
        } catch (Exception e) {
            Log.e(LOG_TAG, "deliverOutcome: ", e);
            mWork.setException(e);
        }
        // Both must hold: if deliverOutcome returns true but the work's own isSuccess is false,
        // the handler gets onPostException.
        final boolean finalIsSuccess = isSuccess && mWork.isSuccess();
        mMainHandler.post(() -> {
            try {
                // The abort flag is read on the main thread at delivery time, so aborting after
                // the work ends but before this post runs still suppresses the result.
                if (mStatusHandler != null && !mWorkTaskHandler.isAborted()) {
                    if (finalIsSuccess) {
                        mStatusHandler.onPostResult(mStatusHandler.getResult());
                    } else {
                        Exception exception = mWork.getException();
                        // A failed work that recorded no exception still gets a non-null one, an
                        // empty WorkException.
                        mStatusHandler.onPostException(exception != null
                                ? exception
                                : new WorkException(Collections.<Exception>emptyList(), false));
                    }
                }
            } finally {
                // In the finally block, so the task is marked complete and onPostFinally is called
                // even when a result or exception callback throws.
                mWorkTaskHandler.setComplete();
                if (mStatusHandler != null) {
                    mStatusHandler.onPostFinally();
                }
            }
        });
    }

    /**
     * The handle of a task: whether it is done, and abort.
     */
    public static class Handler implements WorkHandler {
        private final AbstractWork<?> mWork;
        /**
         * Volatile because it is set on the main thread and may be polled from any other thread.
         */
        private volatile boolean mIsComplete = false;

        Handler(AbstractWork<?> work) {
            mWork = work;
        }

        private volatile boolean mIsAborted = false;

        @Override
        public boolean isComplete() {
            return mIsComplete;
        }

        void setComplete() {
            mIsComplete = true;
        }

        boolean isAborted() {
            return mIsAborted;
        }

        @Override
        public void abort() {
            // The flag is set before the work is aborted, so the posted delivery already sees it
            // when the aborted work finishes.
            mIsAborted = true;
            mWork.abort();
        }
    }
}
