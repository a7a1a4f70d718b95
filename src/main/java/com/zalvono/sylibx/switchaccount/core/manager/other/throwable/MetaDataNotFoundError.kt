/*
 * Error thrown with a message naming a meta-data entry that is absent from the AndroidManifest.
 */
package com.zalvono.sylibx.switchaccount.core.manager.other.throwable

class MetaDataNotFoundError(metaDataName: String) : Error("meta-data'$metaDataName' is not found in AndroidManifest, are you forget it?")
