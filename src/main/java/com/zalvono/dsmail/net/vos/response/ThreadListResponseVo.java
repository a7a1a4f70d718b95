/*
 * Wraps a thread list response and exposes a list of threads and a total count, both read from one
 * nested data object.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.member.ThreadVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class ThreadListResponseVo extends BasicResponseVo {

    private ThreadListDataVo data;

    /**
     * Returns 0 when data is absent, which lines up with the empty list getThreadList gives in the
     * same case.
     */
    public int getTotal() {
        if (data != null) {
            return data.total;
        }
        return 0;
    }

    public List<ThreadVo> getThreadList() {
        if (data != null) {
            return data.thread;
        }
        return new ArrayList<>();
    }

    private static class ThreadListDataVo {
        private List<ThreadVo> thread;
        private int total;
    }
}
