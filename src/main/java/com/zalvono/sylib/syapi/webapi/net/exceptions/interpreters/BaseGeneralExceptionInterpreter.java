/*
 * Maps an exception to a message by testing its type in a fixed order. A WorkException and a
 * network-caused WebApiErrorException are unwrapped first, and the method recurses on what they
 * hold.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

import android.content.Context;

import com.zalvono.sylib.syapi.R;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WorkException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;

/**
 * The messages of the usual failures of a work: a WebAPI error shows its own message, a network
 * or certificate failure a message of its kind, anything else the system error.
 */
public class BaseGeneralExceptionInterpreter extends BaseExceptionInterpreter {

    public BaseGeneralExceptionInterpreter(Context context) {
        super(context);
    }

    @Override
    public String interpreteException(Exception exception) {
        // An empty WorkException gives a null inner exception and falls through every check to
        // error_system.
        if (exception instanceof WorkException) {
            Exception inner = ((WorkException) exception).getFirstNonWorkException();
            if (inner != null) {
                return interpreteException(inner);
            }
        }
        if (exception instanceof WebApiErrorException) {
            WebApiErrorException webApiErrorException = (WebApiErrorException) exception;
            if (webApiErrorException.isNetworkError()) {
                // Recursing through interpreteException lets a subclass override handle the cause;
                // a SocketTimeoutException cause gives error_timeout.
                return interpreteException((Exception) webApiErrorException.getCause());
            }
            String message = webApiErrorException.getErrorMessage();
            // With no WebApiError and no message, getErrorMessage() is null, and the text falls
            // back to error_system.
            return message != null ? message : getString(R.string.error_system);
        }
        // SocketTimeoutException, SSLException and FileNotFoundException are all IOExceptions, so
        // they must be tested before the IOException branch or they would all read as network not
        // available.
        if (exception instanceof SocketTimeoutException) {
            return getString(R.string.error_timeout);
        }
        if (exception instanceof SSLException || exception instanceof GeneralSecurityException) {
            return getString(R.string.error_ssl);
        }
        if (exception instanceof FileNotFoundException) {
            return getString(R.string.error_file_not_found);
        }
        if (exception instanceof IOException || exception instanceof NoApiException) {
            return getString(R.string.error_network_not_available);
        }
        return getString(R.string.error_system);
    }
}
