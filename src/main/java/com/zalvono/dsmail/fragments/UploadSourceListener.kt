/*
 * Records the chosen attachment upload source by passing its firebaseArg to the composer's
 * attachment type recording.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.composer.AttachmentUploadHelper

class UploadSourceListener(private val fragment: ComposerFragment) : (AttachmentUploadHelper.UploadSource) -> Unit {
    override fun invoke(uploadSource: AttachmentUploadHelper.UploadSource) {
        fragment.recordAttachmentType(uploadSource.firebaseArg)
    }
}
