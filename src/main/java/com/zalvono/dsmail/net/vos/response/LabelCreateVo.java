/*
 * Wraps a label creation response and exposes the new label's id from its nested data object.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class LabelCreateVo extends BasicResponseVo {

    private LabelCreateDataVo data;

    /**
     * Returns 0 when data is absent, so callers get a number rather than an exception.
     */
    public int getId() {
        if(data != null) {
            return data.id;
        }
        return 0;
    }

    private static class LabelCreateDataVo {
        int id;
    }
}
