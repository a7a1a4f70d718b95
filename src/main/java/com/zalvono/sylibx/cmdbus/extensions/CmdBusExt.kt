/*
 * Lets Kotlin callers pass the reply handler as a lambda. The lambda is wrapped in an anonymous
 * CmdBusCallback whose onResult forwards each Parameter, and the Boolean from call is returned
 * unchanged.
 */
package com.zalvono.sylibx.cmdbus.extensions

import android.os.Bundle
import com.zalvono.sylibx.cmdbus.CmdBus
import com.zalvono.sylibx.cmdbus.interfaces.CmdBusCallback
import com.zalvono.sylibx.cmdbus.sendtypes.SendType

/**
 * [CmdBus.call] with the callback given as a Kotlin lambda.
 */
fun CmdBus.call(
        name: String,
        action: String,
        data: Bundle?,
        sendType: SendType,
        callback: (CmdBusCallback.Parameter) -> Unit
): Boolean = call(name, action, data, sendType, object : CmdBusCallback {
    override fun onResult(parameter: CmdBusCallback.Parameter) = callback(parameter)
})

