package com.zalvono.sylib.syapi.webapi.vos.response;

import com.google.gson.annotations.SerializedName;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;

import java.util.HashMap;
import java.util.Map;

/**
 * Answer of SYNO.API.Info query: the table api name -> {path, minVersion, maxVersion}.
 */
public class ApiResponseVo extends BasicResponseVo {
    @SerializedName("data")
    private Map<String, ApiVo> data;

    public Map<String, ApiVo> getData() {
        if (data == null) {
            return new HashMap<>();
        }
        return data;
    }
}
