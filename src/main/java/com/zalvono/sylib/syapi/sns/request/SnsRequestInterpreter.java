package com.zalvono.sylib.syapi.sns.request;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Writes a request to the notification service as its HTTP body: a JSON object with the action
 * and the parameters.
 */
public class SnsRequestInterpreter {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String KEY__ACTION = "action";

    public RequestBody generateRequestBody(SnsRequestCall<?, ?> snsRequestCall) {
        SnsRequest request = snsRequestCall.getRequest();
        JsonObject body = request.getParams().deepCopy();
        body.addProperty(KEY__ACTION, request.getAction());
        return RequestBody.create(body.toString(), MEDIA_TYPE_JSON);
    }
}
