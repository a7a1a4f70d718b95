/*
 * Gson reads the notification service's answer into this class, keeping only the success flag and
 * the error code; the data part is not read.
 */
package com.zalvono.sylib.syapi.sns.response;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the notification service: {"success":bool, "data":..., "error":{"code":N}}.
 */
public class SnsResponseVo {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error")
    private ErrorVo error;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        // Gives 0 when the answer had no error object, which is the case for a success.
        return error != null ? error.code : 0;
    }

    private static class ErrorVo {
        @SerializedName("code")
        private int code;
    }
}
