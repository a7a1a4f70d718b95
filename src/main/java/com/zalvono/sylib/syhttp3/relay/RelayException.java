package com.zalvono.sylib.syhttp3.relay;

import java.io.IOException;

/**
 * A QuickConnect ID could not be resolved to an address. errno is the relay error number
 * (for example 4: the ID was not found, 19: the tunnel is disabled, 100: the server is offline).
 */
public class RelayException extends IOException {
    private final int mErrno;

    public RelayException(int errno, String message) {
        super(message + " (errno " + errno + ")");
        mErrno = errno;
    }

    public int getErrno() {
        return mErrno;
    }
}
