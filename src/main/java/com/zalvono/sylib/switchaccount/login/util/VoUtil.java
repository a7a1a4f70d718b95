/*
 * Checks a parsed web API response and throws a WebApiLoginException tagged with the API name when
 * the response is null or carries an error; otherwise it returns normally.
 */
package com.zalvono.sylib.switchaccount.login.util;

import com.google.gson.JsonElement;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiLoginException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class VoUtil {

    public static <T extends BasicResponseVo> void validate(String apiName, T vo) throws WebApiLoginException {
        if (vo == null) {
            throw new WebApiLoginException(apiName, 1000, "empty value object");
        }

        if (vo.getError() != null) {
            int errorCode = vo.getError().getCode();
            JsonElement errors = vo.getError().getErrors();
            // Missing error details give an empty message rather than null.
            throw new WebApiLoginException(apiName, errorCode, errors != null ? errors.toString() : "");
        }
    }
}
