/*
 * Constants shared by the info provider code: bundle parameter keys, the two action strings that
 * InfoProvider matches, and names for the command bus and preferences.
 */
package com.zalvono.sylibx.synointeractableinfo.data

object Constants {
    const val LOG_TAG = "SynoInteractableInfo"

    const val PARAM_KEY_ADDRESS = "address"
    const val PARAM_KEY_PORT = "port"
    const val PARAM_KEY_ALIAS = "alias"
    const val PARAM_KEY_PACKAGE_NAME = "packageName"
    const val PARAM_KEY_SCHEME = "scheme"
    const val PARAM_KEY_PATTERNS = "patterns"

    /**
     * Both actions are matched by exact string equality in InfoProvider.onHandleCall, and any
     * other action gets no result.
     */
    const val ACTION_FIND_RECEIVER = "com.zalvono.sylibx.synointeractableinfo.ACTION_FIND_RECEIVER"
    const val ACTION_QUERY = "com.zalvono.sylibx.synointeractableinfo.ACTION_QUERY"

    const val CMDBUS_NAME = "SynoInteractableInfo"
    const val PREF_INFO = "synointeractableinfo"
}
