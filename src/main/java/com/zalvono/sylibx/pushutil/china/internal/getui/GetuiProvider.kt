/*
 * Adapts the Getui SDK to the shared provider interface. Starting initializes the Getui push
 * manager, stopping does nothing, and availability is always reported as true.
 */
package com.zalvono.sylibx.pushutil.china.internal.getui

import android.app.Activity
import android.content.Context
import com.igexin.sdk.PushManager
import com.zalvono.sylibx.pushutil.common.ServiceProviderType
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderHelper

internal object GetuiProvider : ServiceProviderHelper.IfProvider {
    override val serviceProviderType: ServiceProviderType = ServiceProviderType.GETUI

    override fun startPushService(context: Context) {
        // The application context is preferred, and the given context is used if that is null.
        PushManager.getInstance()
            .initialize((context.applicationContext ?: context))
    }

    override fun stopPushService(context: Context) {
        // empty
    }

    override fun checkPushServiceAvailable(activity: Activity): Boolean {
        return true
    }
}
