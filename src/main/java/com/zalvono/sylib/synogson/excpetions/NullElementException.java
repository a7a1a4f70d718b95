package com.zalvono.sylib.synogson.excpetions;

/**
 * Thrown when the element asked for is null or empty.
 */
public class NullElementException extends Exception {

    public NullElementException(String message) {
        super(message);
    }
}
