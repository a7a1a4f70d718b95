package com.zalvono.sylibx.cmdbus.interfaces

import android.os.Bundle

/**
 * Receives the reply of one provider to a [com.zalvono.sylibx.cmdbus.CmdBus] call or post.
 */
interface CmdBusCallback {

    /**
     * @property fromMainThread whether the call was made on the main thread
     * @property name the provider name
     * @property action the action sent
     * @property data the provider's reply, null on error
     * @property exception what went wrong, or null
     */
    class Parameter(
            val fromMainThread: Boolean,
            val name: String,
            val action: String,
            val data: Bundle?,
            val exception: Throwable?
    )

    fun onResult(parameter: Parameter)
}
