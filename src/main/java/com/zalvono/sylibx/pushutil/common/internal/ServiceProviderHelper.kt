package com.zalvono.sylibx.pushutil.common.internal

import android.app.Activity
import android.content.Context
import com.zalvono.sylibx.pushutil.common.ServiceProviderType

/**
 * Holds the push service chosen at start-up by the [ServiceProviderInitProvider] of the app.
 */
object ServiceProviderHelper {

    interface IfProvider {
        val serviceProviderType: ServiceProviderType

        fun startPushService(context: Context)

        fun stopPushService(context: Context)

        fun checkPushServiceAvailable(activity: Activity): Boolean
    }

    @Volatile
    var provider: IfProvider? = null
        internal set
}
