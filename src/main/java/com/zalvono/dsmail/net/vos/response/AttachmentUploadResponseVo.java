/*
 * Response to an attachment upload that unwraps the nested data object's numeric id and content
 * id.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class AttachmentUploadResponseVo extends BasicResponseVo {
    private AttachmentUploadDataVo data;

    public int getId() {
        // Absent data yields 0 here and "" for the content id, so a missing payload looks like id
        // 0.
        return null != data ? data.id : 0;
    }

    public String getContentId() {
        return null != data ? data.content_id : "";
    }

    private static class AttachmentUploadDataVo {
        int id;
        String content_id;
    }
}
