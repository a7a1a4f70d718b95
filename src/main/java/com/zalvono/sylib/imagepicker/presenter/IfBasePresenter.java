/*
 * Lifecycle contract for presenters: attach and detach a view of type T, and cancel a running task
 * by its key.
 */
package com.zalvono.sylib.imagepicker.presenter;

public interface IfBasePresenter<T> {
    void attachView(T mvpView);
    void detachView();
    void cancel(String key);
}
