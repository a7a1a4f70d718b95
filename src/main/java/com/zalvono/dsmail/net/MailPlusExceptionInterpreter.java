/*
 * Turns an exception into a localized error message for display. interpreteException sends web API
 * errors to interpreteWebApiErrorException and everything else to getResIdForConnectionException.
 * That method looks up a string resource in a static, read-only table keyed by exception class,
 * and falls back to a default the caller supplies. The table is built once in the static
 * initializer and is shared by every instance, including subclasses that reuse the lookup with
 * their own default.
 */
package com.zalvono.dsmail.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Log;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.BaseExceptionInterpreter;
import com.zalvono.sylib.syapi.webapi.request.WebApiError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/**
 * Parse exception to error string
 */
public class MailPlusExceptionInterpreter extends BaseExceptionInterpreter {
    private final static String LOG_TAG = MailPlusExceptionInterpreter.class.getSimpleName();

    public MailPlusExceptionInterpreter(Context context) {
        super(context);
    }

    @Override
    public String interpreteException(Exception e) {
        // The system-error text is only a starting value; both branches below overwrite it.
        String error = getString(R.string.error_system);

        if (e instanceof WebApiErrorException) {
            error = interpreteWebApiErrorException((WebApiErrorException) e);
        } else {
            // Exception classes missing from the table end up with the generic system-error
            // message here.
            int errInfo = getResIdForConnectionException(e, R.string.error_system);
            error = getString(errInfo);
        }

        return error;
    }


    /**
     * A no-permission error gets a formatted message that contains the numeric error code. Any
     * other API error passes the exception's own message through unchanged. The login subclass
     * overrides this and always uses the plain message.
     */
    protected String interpreteWebApiErrorException(WebApiErrorException e) {
        String error = "";

        WebApiError webApiError = e.getWebApiError();
        if (webApiError.isNoPermissionError()) {
            error = getString(R.string.error_with_code, webApiError.getErrorCode());
        } else {
            error = e.getErrorMessage();
        }

        return error;
    }

    /**
     * Matching uses the exact runtime class, not inheritance. A SocketTimeoutException finds its
     * own entry, but SSLPeerUnverifiedException has no entry of its own, so it gets defResId
     * rather than the SSLException or IOException mapping. Misses are logged with the stack trace,
     * so unmapped exceptions show up in the log.
     */
    protected final int getResIdForConnectionException(Exception e, int defResId) {
        int errInfo = defResId;
        Class<?> clazz = e.getClass();
        if (exceptionMap.containsKey(clazz)) {
            errInfo = exceptionMap.get(clazz);
        } else {
            Log.e(LOG_TAG, "getErrInfo: ", e);
        }

        return errInfo;
    }

    /**
     * Maps exception class to string resource id. It is unmodifiable, so no lookup sees changes
     * after class loading.
     */
    private final static Map<Class<?>, Integer> exceptionMap;

    static {
        // Filled through an instance initializer on an anonymous HashMap subclass; the
        // serialVersionUID is declared because HashMap is Serializable.
        Map<Class<?>, Integer> init = new HashMap<Class<?>, Integer>() {
            private static final long serialVersionUID = -4206573364401739115L;

            {
                put(ConnectException.class, R.string.error_network_not_available);                          // Network is unreachable.
                put(SocketTimeoutException.class, R.string.error_timeout);                                  // the report case is: connection timeout, read timeout.
                put(SocketException.class, R.string.error_network_not_available);                           // An existing connection was forcibly closed by the remote host.
                put(UnknownHostException.class, R.string.error_network_not_available);                      // Unable to resolve host: No address associated with hostname.
                put(NetworkErrorException.class, R.string.error_network_not_available);
                put(NoApiException.class, R.string.error_network_not_available);                            // can't get any valid mail plus api info

                // all unknown error: use network_not_available
                put(FileNotFoundException.class, R.string.error_file_not_found);
                // Only an exception whose class is exactly IOException hits this entry;
                // FileNotFoundException and the network subclasses above have their own entries.
                put(IOException.class, R.string.error_network_not_available);

                put(CertificateException.class, R.string.error_ssl);
                put(SignatureException.class, R.string.error_ssl);
                put(NoSuchProviderException.class, R.string.error_ssl);
                put(InvalidKeyException.class, R.string.error_ssl);
                put(NoSuchAlgorithmException.class, R.string.error_ssl);
                put(SSLHandshakeException.class, R.string.error_ssl);
                put(SSLException.class, R.string.error_ssl);                                                // CertPathValidatorException

            }
        };
        exceptionMap = Collections.unmodifiableMap(init);
    }


}
