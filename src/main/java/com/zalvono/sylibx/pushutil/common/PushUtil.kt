package com.zalvono.sylibx.pushutil.common

import android.app.Activity
import android.content.Context
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderHelper

/**
 * Starts and stops the push service chosen for this device (see [ServiceProviderHelper]).
 */
object PushUtil {

    @JvmStatic
    fun startPushService(context: Context) {
        ServiceProviderHelper.provider?.startPushService(context)
    }

    @JvmStatic
    fun stopPushService(context: Context) {
        ServiceProviderHelper.provider?.stopPushService(context)
    }

    /**
     * Whether the push service can run on this device; false when no service has been chosen.
     */
    @JvmStatic
    fun checkPushServiceAvailable(activity: Activity): Boolean =
            ServiceProviderHelper.provider?.checkPushServiceAvailable(activity) ?: false

    @JvmStatic
    fun getServiceProviderType(): ServiceProviderType? = ServiceProviderHelper.provider?.serviceProviderType
}
