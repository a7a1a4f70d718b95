/*
 * Turns an attachment callback into a copy of that attachment to the download folder through the
 * composer's cache manager.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.attachment.data.Attachment

class AttachmentCopyListener(private val fragment: ComposerFragment) : (Attachment) -> Unit {

    override fun invoke(attachment: Attachment) {
        // activity is null once detached.
        fragment.mCacheManager.copyAttachmentToDownloadFolder(attachment, fragment.activity)
    }
}
