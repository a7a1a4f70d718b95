package com.zalvono.sylib.syapi.webapi.vos.response;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope every WebAPI answer shares: {"success":bool,"data":...} or
 * {"success":false,"error":{"code":N,"errors":...}}. Subclasses add their own "data" field.
 */
public class BasicResponseVo {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error")
    private ErrorCodeVo error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ErrorCodeVo getError() {
        return error;
    }

    public void setError(ErrorCodeVo error) {
        this.error = error;
    }

    /**
     * The error code, or 0 when the answer carries no error.
     */
    public int getErrorCode() {
        return error != null ? error.getCode() : 0;
    }

    public static class ErrorCodeVo {
        @SerializedName("code")
        private int code;
        @SerializedName("errors")
        private JsonElement errors;

        public ErrorCodeVo() {
        }

        public ErrorCodeVo(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public JsonElement getErrors() {
            return errors;
        }
    }
}
