/*
 * Reads the sent draft's id from the response data, defaulting to 0, and looks up string entries
 * by key in the error's errors JSON object, with the invalid-recipient entry as a shortcut.
 */
package com.zalvono.dsmail.net.vos.response.draft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class DraftSendVo extends BasicResponseVo {
    private static final String ERROR_KEY_INVALID_RECIPIENT = "invalid_recipient";

    private DraftSendDataVo data;

    public long getId() {
        return data != null ? data.id : 0;
    }

    public String getInvalidRecipient() {
        return getErrorInfo(ERROR_KEY_INVALID_RECIPIENT);
    }

    /**
     * Returns null when there is no error or when errors is not a JSON object; a missing key makes
     * get return null, so getAsString throws and the catch returns null.
     */
    public String getErrorInfo(String key) {
        try {
            BasicResponseVo.ErrorCodeVo error = getError();
            JsonElement errorInfo = error == null ? null : error.getErrors();
            if (errorInfo instanceof JsonObject) {
                return errorInfo.getAsJsonObject().get(key).getAsString();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static class DraftSendDataVo {
        long id;
    }
}
