/*
 * Holds the attached view and the presenter's running RxJava subscriptions, keyed by name, and
 * keeps the presenter registered on the default EventBus between attachView and detachView.
 * Subclasses store Disposables in mDisposables and check isViewAttached before touching the view.
 * detachView clears the view and disposes every stored subscription.
 */
package com.zalvono.sylib.imagepicker.presenter;

import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class BasePresenter<T> implements IfBasePresenter<T> {
    /**
     * A ConcurrentHashMap, which rejects null keys and values, so every stored Disposable must be
     * non-null.
     */
    protected Map<String, Disposable> mDisposables = new ConcurrentHashMap<>();
    private T mMvpView;

    @Override
    public void attachView(T mvpView) {
        mMvpView = mvpView;
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        mMvpView = null;
        for(Disposable value : mDisposables.values()) {
            if(value != null) {
                value.dispose();
            }
        }
        EventBus.getDefault().unregister(this);

    }

    protected boolean isViewAttached(){
        return mMvpView != null;
    }

    protected T getMvpView(){
        return mMvpView;
    }

    public void cancel(String key) {
        Disposable disposable = mDisposables.get(key);
        if(disposable != null) {
            disposable.dispose();
        }
    }
}
