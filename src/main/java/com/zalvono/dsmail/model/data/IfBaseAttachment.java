/*
 * Attachment contract: identity, name and size, a download path, URIs for opening, previewing and
 * image viewing, and a Bundle round trip.
 */
package com.zalvono.dsmail.model.data;

import android.net.Uri;
import android.os.Bundle;

public interface IfBaseAttachment {
    long getId();
    String getName();
    long getSize();

    String getPathDownload();
    Uri getOpenUri();
    Uri getPreviewUri();
    Uri getUriForImageViewer();

    boolean isTempAttachment();

    Bundle toBundle();
    static final String BUNDLE_KEY__DATA = "data";

    /**
     * Reads the Serializable stored under "data". The cast fails if that object does not implement
     * this interface.
     */
    static IfBaseAttachment fromBundle(Bundle bundle) {
        return (IfBaseAttachment) bundle.getSerializable("data");
    }
}
