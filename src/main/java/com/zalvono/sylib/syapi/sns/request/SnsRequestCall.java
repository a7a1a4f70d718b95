package com.zalvono.sylib.syapi.sns.request;

import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;

/**
 * A ready request to the notification service and the type its answer is parsed into.
 */
public class SnsRequestCall<RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo> {
    private final RequestParamsType mRequest;
    private final Class<ResponseType> mReturnType;

    public SnsRequestCall(RequestParamsType request, Class<ResponseType> returnType) {
        mRequest = request;
        mReturnType = returnType;
    }

    public RequestParamsType getRequest() {
        return mRequest;
    }

    public Class<ResponseType> getReturnType() {
        return mReturnType;
    }
}
