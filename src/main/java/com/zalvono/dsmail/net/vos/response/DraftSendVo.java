/*
 * Response to sending a draft: it yields the sent id and lets callers read string entries from the
 * error's errors object, such as the invalid recipient.
 */
package com.zalvono.dsmail.net.vos.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class DraftSendVo extends BasicResponseVo {
    private static final String ERROR_KEY_INVALID_RECIPIENT = "invalid_recipient";
    private DraftSendDataVo data;
    public long getId() {
        return (data != null ? data.id : 0L);
    }

    public String getInvalidRecipient() {
        return getErrorInfo(ERROR_KEY_INVALID_RECIPIENT);
    }

    /**
     * Returns null when there is no error, when errors is not a JSON object, when the key is
     * missing (get returns null, so the call throws and the exception is swallowed), or when the
     * value cannot be read as a string.
     */
    public String getErrorInfo(String key) {
        try {
            ErrorCodeVo error = getError();
            JsonElement errors = (error == null ? null : error.getErrors());
            if (errors instanceof JsonObject) {
                return errors.getAsJsonObject().get(key).getAsString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static class DraftSendDataVo {
        long id;
    }
}
