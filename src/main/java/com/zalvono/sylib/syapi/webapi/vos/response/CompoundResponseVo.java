package com.zalvono.sylib.syapi.webapi.vos.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of SYNO.Entry.Request: data.has_fail and one result per compound entry, in request order.
 * Each result is an envelope of its own ({"api","method","version","success","data"|"error"}).
 */
public class CompoundResponseVo extends BasicResponseVo {
    @SerializedName("data")
    private CompoundDataVo data;

    public boolean hasFail() {
        return data != null && data.hasFail;
    }

    public List<JsonObject> getResult() {
        if (data != null && data.result != null) {
            return data.result;
        }
        return new ArrayList<>();
    }

    private static class CompoundDataVo {
        @SerializedName("has_fail")
        private boolean hasFail;
        @SerializedName("result")
        private List<JsonObject> result;
    }
}
