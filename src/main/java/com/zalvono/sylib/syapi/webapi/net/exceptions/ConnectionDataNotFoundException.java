package com.zalvono.sylib.syapi.webapi.net.exceptions;

/**
 * No stored connection data under the given file name.
 */
public class ConnectionDataNotFoundException extends RuntimeException {
    public ConnectionDataNotFoundException(String message) {
        super(message);
    }

    public ConnectionDataNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
