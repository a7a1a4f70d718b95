package com.zalvono.sylib.syapi.sns.request;

import com.google.gson.JsonObject;

/**
 * A request to the notification service: an action and its parameters.
 */
public abstract class SnsRequest {
    private final String mAction;
    private final JsonObject mParams = new JsonObject();

    protected SnsRequest(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }

    public JsonObject getParams() {
        return mParams;
    }
}
