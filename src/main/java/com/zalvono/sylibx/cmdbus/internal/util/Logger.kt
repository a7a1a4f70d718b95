package com.zalvono.sylibx.cmdbus.internal.util

import android.util.Log
import com.zalvono.sylibx.cmdbus.CmdBus

/**
 * Debug log of CmdBus, written only while [CmdBus.debug] is on.
 */
internal object Logger {
    private const val TAG = "CmdBus"

    fun d(stage: String, message: String) {
        if (CmdBus.debug) {
            Log.d(TAG, "[$stage] $message")
        }
    }
}
