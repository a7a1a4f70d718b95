package com.zalvono.sylibx.cmdbus.exceptions

/**
 * This package declares no usable CmdBus provider for the name: none at all, or one that is not
 * exported, not enabled, or whose authority does not start with the package name.
 */
class UndeclaredContentProviderException : RuntimeException {

    constructor(name: String) :
            super("No CmdBus provider is declared for the name \"$name\" in this package")

    constructor(name: String, isExported: Boolean, enabled: Boolean, isValidPrefix: Boolean) :
            super("The CmdBus provider of the name \"$name\" is not usable: exported = $isExported, " +
                    "enabled = $enabled, authority prefixed with the package name = $isValidPrefix")
}
