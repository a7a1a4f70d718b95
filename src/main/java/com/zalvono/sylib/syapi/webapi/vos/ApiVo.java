/*
 * Gson fills the three fields from the keys of the same names. The no-argument constructor serves
 * that parsing, while the other constructor builds an entry by hand. The class is Serializable, so
 * a whole API table can be passed on or stored.
 */
package com.zalvono.sylib.syapi.webapi.vos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the SYNO.API.Info table: the CGI path of an API and the versions the server serves.
 */
public class ApiVo implements Serializable {
    /**
     * A fixed serialVersionUID keeps entries that were serialized earlier readable as long as the
     * fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("minVersion")
    private int minVersion;
    @SerializedName("maxVersion")
    private int maxVersion;
    @SerializedName("path")
    private String path;

    public ApiVo() {
    }

    public ApiVo(int minVersion, int maxVersion, String path) {
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.path = path;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "ApiVo{path=" + path + ", minVersion=" + minVersion + ", maxVersion=" + maxVersion + "}";
    }
}
