/*
 * Relays account warnings to a single registered callback by subscribing to two status streams
 * from StatusManager: quota updates and login-status changes. setWarningCallback must run before
 * subscribeWarningStatus, because either stream can invoke the callback. Calling
 * subscribeWarningStatus again replaces both subscriptions, and disposeWarningStatus ends both.
 */
package com.zalvono.dsmail.model.drawer

import com.zalvono.dsmail.model.drawer.IfDrawerWarningHandler.Callback
import com.zalvono.dsmail.model.runtime.StatusManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class DrawerWarningHandler : IfDrawerWarningHandler {
    private var quotaDisposable: Disposable? = null
    private var loginStatusDisposable: Disposable? = null
    /**
     * Lateinit, so an emission that arrives before setWarningCallback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callback: Callback

    override fun setWarningCallback(callback: Callback) {
        this.callback = callback
    }

    override fun subscribeWarningStatus() {
        // Dispose any earlier subscription first, so repeated subscribe calls do not stack
        // duplicate callbacks.
        quotaDisposable?.dispose()
        quotaDisposable = StatusManager.getAccountManagerInstance()
            .getQuotaInfoObservable()
            .subscribe { quotaInfo ->
                callback.handleWarningStatus(quotaInfo)
            }

        loginStatusDisposable?.dispose()
        loginStatusDisposable = StatusManager.getMailWorkEnvironmentInstance()
            .connectionManager
            .observableLoginStatusChanged
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isLoggedIn ->
                callback.handleWarningStatus(null)
            }
    }

    override fun disposeWarningStatus() {
        quotaDisposable?.dispose()
        quotaDisposable = null

        loginStatusDisposable?.dispose()
        loginStatusDisposable = null
    }
}
