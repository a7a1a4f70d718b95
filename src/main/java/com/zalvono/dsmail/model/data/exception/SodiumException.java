/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.zalvono.dsmail.model.data.exception;

public class SodiumException extends RuntimeException{
    public SodiumException(String message) {
        super(message);
    }
}
