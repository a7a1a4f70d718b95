/*
 * Response to draft creation that exposes the new draft's id, or 0 when the data object is
 * missing.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class DraftCreateVo extends BasicResponseVo {
    private DraftCreateDataVo data;

    public long getId() {
        return (data != null ? data.id : 0L);
    }

    private static class DraftCreateDataVo {
        long id;
    }
}
