/*
 * Unchecked Error whose message names a meta-data entry that AndroidManifest lacks.
 */
package com.zalvono.sylib.switchaccount.login.throwable;

public class MetaDataNotFoundError extends Error {
    public MetaDataNotFoundError(String meteDataName) {
        super("meta-data'" + meteDataName + "' is not found in AndroidManifest, are you forget it?");
    }
}
