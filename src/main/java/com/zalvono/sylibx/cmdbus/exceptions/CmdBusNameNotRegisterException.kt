package com.zalvono.sylibx.cmdbus.exceptions

/**
 * No filter has been registered for this provider name (see CmdBus.registerFilter).
 */
class CmdBusNameNotRegisterException(name: String) :
        RuntimeException("No filter is registered for the CmdBus name \"$name\", call CmdBus.registerFilter() first")
