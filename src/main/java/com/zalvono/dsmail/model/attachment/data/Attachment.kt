/*
 * Models a message attachment stored on the server and works out where its content can be read.
 * The lazily built pathDownload puts the file under the message's attachment folder, in a
 * subfolder named by identifyInfo.path. previewUri and uriForImageViewer both return a file URI
 * when that file already exists, and otherwise build a server URL through the current mail work
 * environment. Equality and hashing use identifyInfo alone, and toBundle passes the object as a
 * Serializable under the "data" key.
 */
package com.zalvono.dsmail.model.attachment.data

import android.net.Uri
import android.os.Bundle
import com.zalvono.dsmail.App
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.request.ApiAttachment
import com.zalvono.dsmail.net.vos.member.AttachmentVo
import com.zalvono.dsmail.providers.attachment.AttachmentColumns
import com.zalvono.dsmail.util.Utilities
import java.io.File
import java.io.Serializable
import java.net.URLEncoder

class Attachment(
        id: Long,
        partIdInfo: PartIdInfo,
        override val size: Long,
        override val name: String,
        private val messageId: Long
) : IfBaseAttachment, Serializable {
    override val identifyInfo: AttachmentIdentifyInfo = AttachmentIdentifyInfo(id, partIdInfo)
    override var isLocalAttachment = false
        private set
    /**
     * Computed on first access and then kept. For id 42 and name a.pdf the path ends in 42/a.pdf;
     * for id 0 the folder is messageId_partId.
     */
    override val pathDownload: String by lazy {
        // folder for saving the downloaded files
        File(Common.getAttachmentFilesDir(App.getContext(), messageId), identifyInfo.path).let { file ->
            File(file, name).path
        }
    }

    constructor(vo: AttachmentVo, messageId: Long) : this(vo.id, vo.partIdInfo, vo.size, vo.calibratedName, messageId)

    override val openUri: Uri get() {
        return AttachmentColumns.getContentUriForOutside(identifyInfo, messageId)
    }

    override val previewUri: Uri get() {
        val wenv = StatusManager.getMailWorkEnvironmentInstance()
        val file = File(pathDownload)
        return if (file.exists()) {
            Uri.fromFile(file)
        } else {
            val isEnableCache = Utilities.isAbleToPrefetch(wenv.context)
            val url = wenv.computeUrl(ApiAttachment().setAsDownloadPreview(identifyInfo, isEnableCache))
            // The name goes in the URL fragment, form-encoded, so "my file.pdf" becomes
            // "#my+file.pdf".
            Uri.parse("$url#" + URLEncoder.encode(name, "UTF-8"))
        }
    }

    override val uriForImageViewer: Uri get() {
        val wenv = StatusManager.getMailWorkEnvironmentInstance()
        var uri: Uri? = null
        val cacheFullAttachmentFile = File(pathDownload)
        if (cacheFullAttachmentFile.exists()) {
            uri = Uri.fromFile(cacheFullAttachmentFile)
        } else {
            val url = ApiAttachment().setAsDownload(identifyInfo, pathDownload)
            uri = Uri.parse(wenv.computeUrl(url))
        }
        return uri!!
    }

    override fun equals(obj: Any?): Boolean {
        if (obj is Attachment) {
            // Name and size play no part, so copies with the same id and part info count as equal.
            return this.identifyInfo == obj.identifyInfo
        }
        return super.equals(obj)
    }

    override fun hashCode(): Int {
        return identifyInfo.hashCode()
    }

    override fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("data", this)
        return bundle
    }

    companion object {
        private const val serialVersionUID = -5141024709670127868L
    }
}
