/*
 * Ties the stored share-analytics preference to GDPR consent. init hands GDPRHelper the stored
 * value and a callback that rereads it, then applies that value to Crashlytics and Firebase
 * Analytics. onGDPRAgreed passes the user's UDC agreement to setEnableShareAnalytics, which writes
 * the preference and notifies both tools.
 */
package com.zalvono.dsmail.util

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.injection.qualifier.ApplicationContext
import com.zalvono.dsmail.model.preference.ShareAnalyticUtils
import com.zalvono.sylibx.gdprhelper.AgreementInfo
import com.zalvono.sylibx.gdprhelper.AppType
import com.zalvono.sylibx.gdprhelper.GDPRHelper

object GDPRUtil {

    val isToShowEula = true

    @JvmField
    val APP_TYPE = AppType.forChina(isToShowEula, R.string.udc_provider_firebase)

    @JvmStatic
    fun init(@ApplicationContext context: Context) {
        val defaultValue = getEnableShareAnalytics(context)

        GDPRHelper.init(context,
                APP_TYPE,
                defaultValue,
                { getEnableShareAnalytics(context) },
                { it })

        // Apply the stored share-analytics setting right away.
        CrashlyticsUtil.setEnabled(defaultValue)
        FirebaseAnalyticsUtil.setEnabled(defaultValue)
    }

    @JvmStatic
    fun onGDPRAgreed(context: Context, info: AgreementInfo) {
        val isAgreeUdc = info.isAgreeUdc
        setEnableShareAnalytics(context, isAgreeUdc)
    }

    private fun getEnableShareAnalytics(context: Context): Boolean {
        return ShareAnalyticUtils.isEnableShareAnalytics(context)
    }

    fun setEnableShareAnalytics(context: Context, enable: Boolean) {
        // An unchanged value returns before any write, so repeating the stored choice leaves the
        // preference and both analytics tools untouched.
        if (enable == ShareAnalyticUtils.isEnableShareAnalytics(context)) {
            return
        }

        ShareAnalyticUtils.setEnableShareAnalytics(context, enable)
        // Changes reach Crashlytics through onUdcEnableChanged, while init calls setEnabled.
        CrashlyticsUtil.onUdcEnableChanged(enable)
        FirebaseAnalyticsUtil.setEnabled(enable)
    }

}
