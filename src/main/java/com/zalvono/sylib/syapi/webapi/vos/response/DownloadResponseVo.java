package com.zalvono.sylib.syapi.webapi.vos.response;

import java.io.File;

/**
 * Answer of a download call. The body was written to the file the request named; a JSON error
 * envelope, if the server sent one instead of the file, is parsed into the base fields.
 */
public class DownloadResponseVo extends BasicResponseVo {
    private transient File file;
    private transient String contentType;
    private transient long contentLength;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
