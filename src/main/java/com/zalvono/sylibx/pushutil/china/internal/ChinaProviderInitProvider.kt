/*
 * Supplies the push back end that the shared init provider base class asks for, picking one of the
 * two provider singletons from a device property and a string resource.
 */
package com.zalvono.sylibx.pushutil.china.internal

import com.zalvono.sylibx.pushutil.china.R
import com.zalvono.sylibx.pushutil.china.internal.getui.GetuiProvider
import com.zalvono.sylibx.pushutil.china.internal.xiaomi.XiaomiProvider
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderHelper
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderInitProvider

/**
 * Chooses Xiaomi push on MIUI devices when a Xiaomi app id is configured, otherwise Getui.
 */
internal class ChinaProviderInitProvider : ServiceProviderInitProvider() {
    override fun getProvider(): ServiceProviderHelper.IfProvider {
        // A null context yields an empty id, and an empty resource has the same effect: both route
        // to Getui even on MIUI.
        val appId: String = context?.getString(R.string.xiaomi_app_id) ?: ""
        return if (ChinaUtil.isMiUi() && appId.isNotEmpty()) {
            XiaomiProvider
        } else {
            GetuiProvider
        }
    }
}
