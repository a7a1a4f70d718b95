/*
 * Returns the thread ids listed in the response's nested data object.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class ThreadCheckExistResponseVo extends BasicResponseVo {

    private ThreadCheckExistDataVo data;
    
    /**
     * Missing data yields a new mutable empty list, so callers can add to it. Otherwise the id
     * list is returned directly.
     */
    public List<Long> getIdList() {
        if(data != null) {
            return data.id;
        }
        return new ArrayList<Long>();
    }
    
    private static class ThreadCheckExistDataVo {
        private List<Long> id;
    }
}
