/*
 * Describes one attachment of a mail being composed. Its size, name and file come from the wrapped
 * FileInfo, while the server id (-1 for a placeholder) and the UUID temp id identify it. The
 * upload flag starts false and only setUploadSuccess changes it. Preview uses the local file when
 * there is one and otherwise a temporary-download URL built from the server id, while the open URI
 * is keyed by the temp id.
 */
package com.zalvono.dsmail.model.data;

import android.net.Uri;
import android.os.Bundle;

import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.net.request.ApiAttachment;
import com.zalvono.dsmail.providers.AttachmentColumns;
import com.zalvono.dsmail.util.FileInfo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

/**
 * Model class of temporary email attachment for compose 用于邮件编辑的 附件数据模型
 */
public class TempAttachment implements IfBaseAttachment, Serializable {
    private FileInfo mFileInfo;// 文件信息

    private long mId;// 附件 ID，占位时为 -1
    private UUID mTempId;// 临时Id
    private boolean mUploadSuccess;// 是否上传了
    /**
     * Value kept for the caller through setSequence and getSequence; nothing else in this class
     * reads it.
     */
    private int mSequence;

    public TempAttachment(long id, UUID tempId, FileInfo fileInfo) {
        mId = id;
        mTempId = tempId;
        mFileInfo = fileInfo;
        mUploadSuccess = false;
    }


    // 附件占位
    public static TempAttachment generateForPlaceHolder(UUID tempId, FileInfo fileInfo) {
        // -1 marks that no server id exists yet; the caller supplies the temp id used for the open
        // URI.
        return new TempAttachment(-1, tempId, fileInfo);
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    public int getSequence() {
        return mSequence;
    }

    @Override
    public long getId() {
        return mId;
    }

    public UUID getTempId() {
        return mTempId;
    }

    @Override
    public long getSize() {
        return mFileInfo.getSize();
    }

    @Override
    public String getName() {
        return mFileInfo.getName();
    }

    public File getFile() {
        return mFileInfo.getFile();
    }

    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    @Override
    public String getPathDownload() {
        return getFile().getPath();
    }

    // 获取预览的Uri：有本地文件时用文件，否则用服务器下载地址
    @Override
    public Uri getPreviewUri() {
        WorkEnvironment workEnvironment = StatusManager.getMailWorkEnvironmentInstance();
        File file = getFile();
        Uri uri;
        // A local file takes priority; otherwise the work environment builds a download URL from
        // mId and the attachment name.
        if (file != null) {
            uri = Uri.fromFile(file);
        } else {
            String uriStr = workEnvironment.computeUrl(new ApiAttachment().setAsDownloadTemp(mId, true), getName());
            uri = Uri.parse(uriStr);
        }
        return uri;
    }

    @Override
    public Uri getOpenUri() {
        // Keyed by the temp id rather than mId, so the URI exists before the upload has produced a
        // server id.
        return AttachmentColumns.getTempAttachmentContentUriForOutside(mTempId);
    }

    @Override
    public Uri getUriForImageViewer() {
        File file = getFile();
        // Unlike getPreviewUri, this has no server fallback and always uses the local file.
        Uri uri = Uri.fromFile(file);
        return uri;
    }

    @Override
    public Bundle toBundle() {
        Bundle serializedCondition = new Bundle();
        // The whole object is stored under "data", so a reader has to fetch that key with
        // getSerializable and cast it back.
        serializedCondition.putSerializable("data", this);
        return serializedCondition;
    }

    public void deleteFile() {
        File file = getFile();
        file.delete();
    }

    public void setUploadSuccess() {
        // One-way: no method sets the flag back to false.
        mUploadSuccess = true;
    }

    public boolean isUploadSuccess() {
        return mUploadSuccess;
    }

    @Override
    public boolean isTempAttachment() {
        // Always true for this type.
        return true;
    }
}
