package com.zalvono.sylib.syapi.webapi.work.handler;

import com.zalvono.sylib.syapi.webapi.work.executor.WorkHandler;

/**
 * Follows one run of a work: onPre before it starts, then on the main thread either onPostResult
 * with the result the work set, or onPostException, and at last onPostFinally. By default a result
 * goes to onSuccess and an exception to onFailure.
 */
public abstract class WorkStatusHandler<Result> {
    private Result mResult;
    private WorkHandler mWorkHandler;

    /**
     * A work with no result sets none; a handler of Unit (written in Kotlin) takes Unit, not null.
     */
    @SuppressWarnings("unchecked")
    public Result getResult() {
        return mResult == null && isOfUnit(getClass()) ? (Result) kotlin.Unit.INSTANCE : mResult;
    }

    private static boolean isOfUnit(Class<?> cls) {
        for (; cls != null && cls != WorkStatusHandler.class; cls = cls.getSuperclass()) {
            if (cls.getGenericSuperclass() instanceof java.lang.reflect.ParameterizedType) {
                return ((java.lang.reflect.ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0] == kotlin.Unit.class;
            }
        }
        return false;
    }

    public void setResult(Result result) {
        mResult = result;
    }

    /**
     * The handle of the task running the work, once it runs.
     */
    public WorkHandler getWorkHandler() {
        return mWorkHandler;
    }

    public void setWorkHandler(WorkHandler workHandler) {
        mWorkHandler = workHandler;
    }

    public void onPre() {
    }

    public void onPostResult(Result result) {
        onSuccess(result);
    }

    public void onPostException(Exception exception) {
        onFailure(exception);
    }

    public void onPostFinally() {
    }

    protected abstract void onSuccess(Result result);

    protected abstract void onFailure(Exception exception);
}
