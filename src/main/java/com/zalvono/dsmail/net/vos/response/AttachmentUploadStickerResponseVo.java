/*
 * Reads the reply to a sticker attachment upload and exposes the id and content id of its nested
 * data object.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class AttachmentUploadStickerResponseVo extends BasicResponseVo {

    private StickerUploadDataVo data;

    public AttachmentUploadStickerResponseVo() {
    }

    private static class StickerUploadDataVo {
        int id;
        String content_id;
    }

    public int getId() {
        // A missing data object yields id 0 and an empty content id instead of a null dereference.
        if (data != null) {
            return data.id;
        }
        return 0;
    }

    public String getContentId() {
        if (data != null) {
            return data.content_id;
        }
        return "";
    }
}
