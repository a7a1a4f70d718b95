package com.zalvono.sylib.syapi.sns;

/**
 * A step of pairing this device with the notification service failed.
 */
public class SnsException extends Exception {
    public SnsException(String message) {
        super(message);
    }

    public SnsException(String message, Throwable cause) {
        super(message, cause);
    }
}
