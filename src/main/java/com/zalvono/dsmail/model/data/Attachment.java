/*
 * Holds one message attachment known to the server by id, size and name, plus an optional local
 * download path. It turns that into URIs: a file URI when the download already exists on disk,
 * otherwise a server URL built from the mail work environment. It is serializable, so it can be
 * passed whole in a Bundle.
 */
package com.zalvono.dsmail.model.data;

import android.net.Uri;
import android.os.Bundle;

import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.net.request.ApiAttachment;
import com.zalvono.dsmail.net.vos.AttachmentVo;
import com.zalvono.dsmail.providers.AttachmentColumns;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.io.File;
import java.io.Serializable;

public class Attachment implements IfBaseAttachment, Serializable {

    private int mSequence;
    private long mId;
    private long mSize;
    private String mName;
    private String mPathDownload;

    public Attachment(AttachmentVo vo) {
        mId = vo.getId();
        mSize = vo.getSize();
        mName = vo.getName();
    }

    public Attachment(long mid, long size, String displayName) {
        mId = mid;
        mSize = size;
        mName = displayName;
    }

    /**
     * Two attachments are equal when their ids match, whatever their names or paths; hashCode
     * hashes the same id, so instances work as hash map keys.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Attachment) {
            Attachment attachmentData = (Attachment) o;
            return this.getId() == attachmentData.getId();
        } else {
            // For any object that is not an Attachment this is Object identity, which is false
            // here.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return new Long(mId).hashCode();
    }

    public void setSequence(int order) {
        this.mSequence = order;
    }

    @Override
    public boolean isTempAttachment() {
        return false;
    }

    public int getSequence() {
        return mSequence;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setPathDownload(String path) {
        mPathDownload = path;
    }

    @Override
    public String getPathDownload() {
        return mPathDownload;
    }

    /**
     * mPathDownload must be set first, because new File(null) throws NullPointerException. When
     * the file is not on disk, the URL asks the server for a preview of this id, not the file
     * itself.
     */
    @Override
    public Uri getPreviewUri() {
        WorkEnvironment environment = StatusManager.getMailWorkEnvironmentInstance();
        File localFile = new File(mPathDownload);
        if (localFile.exists()) {
            return Uri.fromFile(localFile);
        } else {
            String requestApi = new ApiAttachment().setAsDownloadPreview(mId);
            return Uri.parse(environment.computeUrl(requestApi, getName()));
        }
    }

    @Override
    public Uri getOpenUri() {
        return AttachmentColumns.getContentUriForOutside(mId);
    }

    /**
     * Uses the same local-first rule as getPreviewUri, but the fallback URL requests the full
     * download and passes the local path along.
     */
    @Override
    public Uri getUriForImageViewer() {
        WorkEnvironment environment = StatusManager.getMailWorkEnvironmentInstance();
        File localFile = new File(mPathDownload);
        if (localFile.exists()) {
            return Uri.fromFile(localFile);
        } else {
            String requestApi = new ApiAttachment().setAsDownload(mId, mPathDownload);
            return Uri.parse(environment.computeUrl(requestApi, getName()));
        }
    }

    /**
     * Puts the whole object under the key "data", so receivers read it back as a Serializable.
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", this);
        return bundle;
    }

}
