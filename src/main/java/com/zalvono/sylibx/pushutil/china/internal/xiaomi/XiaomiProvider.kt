/*
 * Adapts the Xiaomi push SDK to the shared provider interface. Starting registers with the app id
 * and key from string resources, stopping unregisters, and availability is always reported as
 * true.
 */
package com.zalvono.sylibx.pushutil.china.internal.xiaomi

import android.app.Activity
import android.content.Context
import com.zalvono.sylibx.pushutil.china.R
import com.zalvono.sylibx.pushutil.common.ServiceProviderType
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderHelper
import com.xiaomi.mipush.sdk.MiPushClient

internal object XiaomiProvider : ServiceProviderHelper.IfProvider {
    override val serviceProviderType: ServiceProviderType = ServiceProviderType.XIAOMI

    override fun startPushService(context: Context) {
        val appId = context.getString(R.string.xiaomi_app_id)
        val appKey = context.getString(R.string.xiaomi_app_key)
        // Registration uses the application context. The resulting id arrives later, through
        // XiaomiMessageReceiver.onReceiveRegisterResult with the register command.
        MiPushClient.registerPush(context.applicationContext, appId, appKey)
    }

    override fun stopPushService(context: Context) {
        MiPushClient.unregisterPush(context.applicationContext)
    }

    override fun checkPushServiceAvailable(activity: Activity): Boolean {
        return true
    }
}
