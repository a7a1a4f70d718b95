package com.zalvono.dsmail.fragments

import android.app.Activity

import com.zalvono.dsmail.model.attachment.data.Attachment
import com.zalvono.dsmail.model.attachment.data.IfBaseAttachment

class AttachmentCopyListener(private val fragment: ComposerFragment) : (Attachment) -> Unit {

    override fun invoke(attachment: Attachment) {
        // The IfBaseAttachment cast throws if it fails; activity is null once detached.
        fragment.mCacheManager.copyAttachmentToDownloadFolder(attachment as IfBaseAttachment, fragment.activity as Activity?)
    }
}
