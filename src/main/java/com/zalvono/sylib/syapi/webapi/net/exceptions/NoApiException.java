package com.zalvono.sylib.syapi.webapi.net.exceptions;

/**
 * The server does not serve a WebAPI the client needs.
 */
public class NoApiException extends Exception {
    private final String mApiName;

    public NoApiException(String apiName) {
        super("No such API: " + apiName);
        mApiName = apiName;
    }

    public String getApiName() {
        return mApiName;
    }
}
