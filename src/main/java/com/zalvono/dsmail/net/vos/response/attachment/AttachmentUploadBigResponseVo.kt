/*
 * Unwraps the file path from a nested data object in an upload response, with a fallback when that
 * object is absent.
 */
package com.zalvono.dsmail.net.vos.response.attachment

import com.google.gson.annotations.SerializedName
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class AttachmentUploadBigResponseVo : BasicResponseVo() {
    private class AttachmentUploadBigDataVo {
        @SerializedName("file_path")
        val filePath: String = ""
    }

    private var data: AttachmentUploadBigDataVo? = null

    /**
     * Gives an empty string when data was never filled in, so callers never see null.
     */
    val filePath: String
        get() = data?.filePath ?: ""
}
