/*
 * Exposes the numeric id and the content id returned for an uploaded attachment, both read from
 * one nested data object.
 */
package com.zalvono.dsmail.net.vos.response.attachment;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

/**
 * Response to upload attachment API.
 */

public class AttachmentUploadResponseVo extends BasicResponseVo {

    private AttachmentUploadDataVo data;

    /**
     * Without data, both accessors fall back: the id to 0 and the content id to an empty string.
     */
    public int getId() {
        if(data != null) {
            return data.id;
        }
        return 0;
    }

    public String getContentId() {
        if(data != null) {
            return data.content_id;
        }
        return "";
    }

    private static class AttachmentUploadDataVo {
        String content_id;
        int id;
    }
}
