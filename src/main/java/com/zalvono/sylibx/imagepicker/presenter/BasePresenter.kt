/*
 * Shared presenter base: attachView stores the view and registers with the default EventBus, while
 * detachView clears it, disposes every tracked Rx subscription and unregisters.
 */
package com.zalvono.sylibx.imagepicker.presenter

import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus

open class BasePresenter<T>: IfBasePresenter<T> {
    protected var mvpView: T? = null
        private set
    protected var disposables = ConcurrentHashMap<String, Disposable>()

    override fun attachView(mvpView: T) {
        this.mvpView = mvpView
        // EventBus rejects registering an object without @Subscribe methods, so each subclass
        // needs at least one.
        EventBus.getDefault().register(this)
    }

    override fun detachView() {
        mvpView = null
        for (disposable in disposables.values) {
            disposable?.dispose()
        }
        EventBus.getDefault().unregister(this)
    }

    protected val isViewAttached: Boolean
        get() = mvpView != null

    /**
     * Disposes the subscription stored under the given key; an unknown key does nothing.
     */
    override fun cancel(action: String) {
        val disposable = disposables[action]
        disposable?.dispose()
    }
}
