/*
 * Lets a fragment answer a back request, told whether it came from the app icon.
 */
package com.zalvono.dsmail.fragments

interface IfFragment {
    fun handleBack(isFromAppIcon: Boolean): Boolean
}
