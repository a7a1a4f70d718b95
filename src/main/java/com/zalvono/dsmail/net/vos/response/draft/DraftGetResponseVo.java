/*
 * Returns the draft messages from a response's data object, or a new mutable empty ArrayList when
 * data is absent.
 */
package com.zalvono.dsmail.net.vos.response.draft;

import com.zalvono.dsmail.net.vos.member.MessageVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class DraftGetResponseVo extends BasicResponseVo {
    private DraftGetDataVo data;

    public List<MessageVo> getMessageList() {
        // If data is present but has no draft list, this returns null as is.
        return data != null ? data.draft : new ArrayList<MessageVo>();
    }

    private static class DraftGetDataVo {
        private List<MessageVo> draft;
    }
}
