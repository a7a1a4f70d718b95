/*
 * Builds requests for the mail client attachment API. It covers download of the original file,
 * download of a preview thumbnail, regular and large-file upload, and sticker upload. Each public
 * setter picks the API method, adds its parameters and returns a typed call, so one instance is
 * set up by one setter. Both downloads share a private helper that chooses the version and
 * identifies the attachment either by id or by part id plus message id.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.model.attachment.data.AttachmentIdentifyInfo;
import com.zalvono.dsmail.model.attachment.data.PartIdInfo;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.net.vos.response.attachment.AttachmentUploadBigResponseVo;
import com.zalvono.dsmail.net.vos.response.attachment.AttachmentUploadResponseVo;
import com.zalvono.dsmail.util.file.FileInfo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.DownloadResponseVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApiAttachment extends ApiBaseMailClientRequest {
    public static final String API_NAME = "SYNO.MailClient.Attachment";
    private static final String PARAM_KEY_ID = "id";
    private static final String PARAM_KEY_NAME = "name";
    private static final String PARAM_KEY_PART_ID = "part_id";
    private static final String PARAM_KEY_MSG_ID = "msg_id";
    private static final String PARAM_KEY_IS_INLINE = "is_inline";
    private static final String PARAM_KEY__TYPE = "type";
    private static final String PARAM_KEY_ADDITIONAL = "additional";
    private static final String ADDITIONAL_KEY__THUMBNAIL_FAILED_RETURN_ORIGIN = "thumbnail_failed_return_origin";
    private static final String PARAM_VALUE__TYPE_ORIGINAL = "original";
    private static final String PARAM_VALUE__TYPE_THUMB = "thumb";

    public ApiAttachment() {
        super(API_NAME);
    }

    /**
     * Uses version 7 when the server offers it, else 6, else 1. For example, a maximum of 8 gives
     * 7, a maximum of 6 gives 6, and a maximum of 5 drops to 1. An attachment id of 0 means the
     * attachment has no id of its own, so its part id and message id are sent instead.
     */
    private void setAsDownload(AttachmentIdentifyInfo attachmentInfo) {
        this.setVersionComputer(api -> api.getMaxVersion() >= 7
                ? 7
                : api.getMaxVersion() >= 6
                ? 6
                : 1);
        this.setApiMethod(Method.DOWNLOAD);

        if (attachmentInfo.getId() != 0) {
            this.putParam(PARAM_KEY_ID, attachmentInfo.getId());
        } else {
            PartIdInfo partIdInfo = attachmentInfo.getPartIdInfo();
            this.putParam(PARAM_KEY_PART_ID, partIdInfo.getPartId());
            this.putParam(PARAM_KEY_MSG_ID, partIdInfo.getMessageId());
        }
    }

    public ApiRequestCall<DownloadResponseVo> setAsDownload(AttachmentIdentifyInfo attachmentInfo, String fileName) {
        // Records the target file name on the request; the preview download does not set it.
        this.mDownloadFileName = fileName;

        setAsDownload(attachmentInfo);

        this.putParam(PARAM_KEY__TYPE, PARAM_VALUE__TYPE_ORIGINAL);
        return generateDownloadCall(DownloadResponseVo.class);
    }

    public ApiRequestCall<DownloadResponseVo> setAsDownloadPreview(AttachmentIdentifyInfo attachmentInfo, boolean isNeededFallbackToOriginalFile) {
        setAsDownload(attachmentInfo);

        this.putParam(PARAM_KEY__TYPE, PARAM_VALUE__TYPE_THUMB);
        // The extra that asks the server to return the original file when a thumbnail fails is
        // added only when the server supports HEIC preview and the caller asks for the fallback.
        if (MailPlusServerInfoManager.isSupportHEICPreview() && isNeededFallbackToOriginalFile) {
            List<String> additionalList = new ArrayList<>();
            additionalList.add(ADDITIONAL_KEY__THUMBNAIL_FAILED_RETURN_ORIGIN);
            this.putParam(PARAM_KEY_ADDITIONAL, additionalList);
        }

        return generateDownloadCall(DownloadResponseVo.class);
    }

    public ApiRequestCall<AttachmentUploadResponseVo> setAsUpload(FileInfo fileInfo, boolean isInline) {
        this.setApiMethod(Method.UPLOAD);
        String fileName = fileInfo.getName();
        File data = fileInfo.getFile();

        this.putParam(PARAM_KEY_NAME, fileName);
        // The file itself goes under a key equal to its own name, alongside the separate name
        // parameter.
        this.putParam(fileName, data);
        this.putParam(PARAM_KEY_IS_INLINE, isInline);
        return this.generateCall(AttachmentUploadResponseVo.class);
    }

    public ApiRequestCall<AttachmentUploadResponseVo> setAsUploadSticker(int id) {
        // Uses version 5 if available, otherwise 1; for example, a maximum of 4 gives 1.
        this.setVersionComputer((api) -> api.getMaxVersion() >= 5
                ? 5
                : 1);
        this.setApiMethod(Method.UPLOAD_STICKER);

        this.putParam(PARAM_KEY_ID, id);

        return this.generateCall(AttachmentUploadResponseVo.class);
    }

    public ApiRequestCall<AttachmentUploadBigResponseVo> setAsUploadBigSize(FileInfo fileInfo) {
        // Takes the same name and file parameters as setAsUpload but has no inline flag, and no
        // version computer is set here.
        this.setApiMethod(Method.UPLOAD_BIG);
        String fileName = fileInfo.getName();
        File data = fileInfo.getFile();

        this.putParam(PARAM_KEY_NAME, fileName);
        this.putParam(fileName, data);
        return this.generateCall(AttachmentUploadBigResponseVo.class);
    }

    private static final String METHOD_NAME_DOWNLOAD = "download";
    private static final String METHOD_NAME_UPLOAD = "upload";
    private static final String METHOD_NAME_UPLOAD_BIG = "upload_big_size";
    private static final String METHOD_NAME_UPLOAD_STICKER = "upload_sticker";
    /**
     * Each constant's toString yields the method name that the request sends.
     */
    private enum Method implements AbstractApiRequest.Method {
        DOWNLOAD("download"),
        UPLOAD("upload"),
        UPLOAD_BIG("upload_big_size"),
        UPLOAD_STICKER("upload_sticker");
        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }
}
