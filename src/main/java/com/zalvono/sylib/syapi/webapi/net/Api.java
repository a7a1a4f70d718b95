/*
 * Describes one WebAPI entry of the server's API table with its name, CGI path and version range.
 * The values are built once, either from explicit values or from a SYNO.API.Info entry, and never
 * change. It is Serializable so that a known API table can be stored and restored.
 */
package com.zalvono.sylib.syapi.webapi.net;

import com.zalvono.sylib.syapi.webapi.vos.ApiVo;

import java.io.Serializable;

/**
 * A WebAPI the server serves: its name, CGI path and version range.
 */
public class Api implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String path;
    private final int minVersion;
    private final int maxVersion;

    public Api(String name, String path, int minVersion, int maxVersion) {
        this.name = name;
        this.path = path;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    public Api(String name, ApiVo apiVo) {
        // Takes the path and version range from the SYNO.API.Info entry. The name comes from the
        // map key under which that entry was listed, since the entry itself does not carry it.
        this(name, apiVo.getPath(), apiVo.getMinVersion(), apiVo.getMaxVersion());
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    @Override
    public String toString() {
        return "Api{" + name + ", path=" + path + ", " + minVersion + "-" + maxVersion + "}";
    }
}
