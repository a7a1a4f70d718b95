/*
 * Passes each downloaded inline image's content id and local path to the composer's web view
 * controller.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.attachment.AttachmentManager

class InlineImageDownloadedListener(private val fragment: ComposerFragment) : AttachmentManager.OnInlineImageDownloadedListener {
    override fun onInlineImageDownloaded(cid: String, path: String) {
        fragment.mWebViewController.setInlineImageForLocalUrl(cid, path)
    }
}
