/*
 * Response carrying the draft messages found under data.draft.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.member.MessageVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class DraftGetResponseVo extends BasicResponseVo {
    private DraftGetDataVo data;

    public List<MessageVo> getMessageList() {
        // A fresh mutable list is returned only when data itself is absent; if data exists but
        // draft is null, null is returned.
        return (null != data ? data.draft : new ArrayList<MessageVo>());
    }

    private static class DraftGetDataVo {
        private List<MessageVo> draft;
    }
}
