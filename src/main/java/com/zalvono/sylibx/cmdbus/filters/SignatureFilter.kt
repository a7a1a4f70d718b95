package com.zalvono.sylibx.cmdbus.filters

import android.content.Context
import android.content.pm.PackageManager

/**
 * Trusts the packages signed with the same certificate as this app.
 */
class SignatureFilter(context: Context) : PackageFilter {

    private val packageManager: PackageManager = context.applicationContext.packageManager
    private val selfPackageName: String = context.packageName

    override fun accept(packageName: String): Boolean =
            packageManager.checkSignatures(selfPackageName, packageName) == PackageManager.SIGNATURE_MATCH
}
