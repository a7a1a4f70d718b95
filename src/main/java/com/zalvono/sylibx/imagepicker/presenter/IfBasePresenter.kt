/*
 * Presenter lifecycle: attach a view, detach it, cancel work by key.
 */
package com.zalvono.sylibx.imagepicker.presenter

interface IfBasePresenter<T> {
    fun attachView(mvpView: T)
    fun detachView()
    fun cancel(action: String)
}
