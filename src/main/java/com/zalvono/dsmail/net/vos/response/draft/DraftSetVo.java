/*
 * Returns the attachment list from a draft-update response, giving an unmodifiable empty list when
 * data is absent, and null when data is present without a list.
 */
package com.zalvono.dsmail.net.vos.response.draft;

import com.zalvono.dsmail.net.vos.member.AttachmentVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collections;
import java.util.List;

public class DraftSetVo extends BasicResponseVo {
    private DraftSetDataVo data;

    public List<AttachmentVo> getAttachment() {
        return data != null ? data.attachment : Collections.<AttachmentVo>emptyList();
    }

    private static class DraftSetDataVo {
        List<AttachmentVo> attachment;
    }
}
