/*
 * Runs two steps in order for one file: a permission check, then a large-file upload, and returns
 * the path the upload reports. The sequential base asks for one work per index up to getWorkCount.
 * After each step, onDoneRequestWork hands back that step's success flag. The upload work is kept
 * so that getResult can read its path afterwards.
 */
package com.zalvono.dsmail.model.work.attachment

import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class AttachmentCheckAndUploadBigWork(
    workEnvironment: WorkEnvironment,
    val fileInfo: FileInfo
) : AbstractSequentialWork<String?>(
    workEnvironment
) {
    /**
     * Stays null if the sequence never prepares index 1, for example when the permission step is
     * not reached or fails first.
     */
    private var uploadWork: AttachmentUploadBigWork? = null

    override fun onPrepareRequestWork(
        index: Int,
        prevWork: AbstractWork<*>?
    ): AbstractWork<*> {
        return when (index) {
            0 -> FileCheckPermissionWork(workEnvironment, fileInfo)
            1 -> AttachmentUploadBigWork(workEnvironment, fileInfo).also {
                uploadWork = it
            }
            else -> DummyWork<Any>(workEnvironment)
        }
    }

    /**
     * Reports each step's own isSuccess, unlike AttachmentConvertLinkWork, which returns true for
     * every step.
     */
    override fun onDoneRequestWork(index: Int, currentWork: AbstractWork<*>): Boolean {
        return currentWork.isSuccess
    }

    override fun getResult(): String {
        // Gives an empty string when no upload ran or it produced no path;
        // AttachmentConvertLinkWork skips files with an empty result.
        return uploadWork?.result.orEmpty()
    }

    override fun getWorkCount(): Int {
        return 2
    }
}
