/*
 * Returns the draft id and attachment list from a draft-creation response's data object, giving 0
 * and an unmodifiable empty list when data is absent.
 */
package com.zalvono.dsmail.net.vos.response.draft;

import com.zalvono.dsmail.net.vos.member.AttachmentVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collections;
import java.util.List;

public class DraftCreateVo extends BasicResponseVo {
    private DraftCreateDataVo data;

    public long getId() {
        return data != null ? data.id : 0;
    }

    public List<AttachmentVo> getAttachment() {

        // If data is present but has no attachment list, this returns null, not the empty list.
        return data != null ? data.attachment : Collections.<AttachmentVo>emptyList();
    }

    private static class DraftCreateDataVo {
        long id;
        List<AttachmentVo> attachment;
    }
}
