/*
 * Reports whether PGP is enabled, according to the response data.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class SettingPgpGetResponseVo extends BasicResponseVo {
    private Data data;

    private static class Data {
        boolean enable_pgp;
    }

    /**
     * Falls back to false when data is absent.
     */
    public boolean isEnablePgp() {
        if (data != null) {
            return data.enable_pgp;
        }
        return false;
    }
}
