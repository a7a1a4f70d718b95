/*
 * Answers command-bus calls with info taken from InfoReceiver, and decides through package filters
 * which callers may reach it. getPackageFilters chooses accept-all or a signature filter based on
 * InfoReceiver.acceptAll, and onHandleCall dispatches on the action string. The two public call
 * methods pass straight through to the protected overrides.
 */
package com.zalvono.sylibx.synointeractableinfo.provider

import android.os.Bundle

import com.zalvono.sylibx.cmdbus.CmdBusProvider
import com.zalvono.sylibx.cmdbus.filters.AllAcceptFilter
import com.zalvono.sylibx.cmdbus.filters.AllRejectFilter
import com.zalvono.sylibx.cmdbus.filters.PackageFilter
import com.zalvono.sylibx.cmdbus.filters.SignatureFilter
import com.zalvono.sylibx.synointeractableinfo.InfoReceiver

class InfoProvider : CmdBusProvider() {

    /**
     * Built lazily on the first filter request, because it needs the provider's context.
     */
    private lateinit var mSignatureFilter: SignatureFilter

    override fun getPackageFilters(): List<PackageFilter> {
        // With no context, every caller is rejected.
        val context = context ?: return listOf(AllRejectFilter())

        if (!::mSignatureFilter.isInitialized) {
            mSignatureFilter = SignatureFilter(context)
        }
        // acceptAll is read on every call, so a change to it takes effect on the next filter
        // request.
        return if (InfoReceiver.acceptAll) listOf(AllAcceptFilter()) else listOf(mSignatureFilter)
    }

    override fun onHandleCall(caller: String?, action: String, data: Bundle?): Bundle? {
        // A null context, or an action that matches neither constant, returns null; caller and
        // data are not used.
        val context = context ?: return null
        var bundle: Bundle? = null
        if (com.zalvono.sylibx.synointeractableinfo.data.Constants.ACTION_QUERY == action) {
            bundle = InfoReceiver.getProviderBundle(context)
        } else if (com.zalvono.sylibx.synointeractableinfo.data.Constants.ACTION_FIND_RECEIVER == action) {
            bundle = Bundle().apply {
                putString(com.zalvono.sylibx.synointeractableinfo.data.Constants.PARAM_KEY_PACKAGE_NAME, context.packageName)
            }
        }
        return bundle
    }

    fun callGetPackageFilters(): List<PackageFilter> = getPackageFilters()

    fun callOnHandleCall(caller: String?, action: String, data: Bundle?): Bundle? = onHandleCall(caller, action, data)

}
