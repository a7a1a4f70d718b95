/*
 * Uploads several files and then requests share links for them, returning a map from each file to
 * its link. Indices 0 to n-1 each run an AttachmentCheckAndUploadBigWork, and every non-empty
 * uploaded path is recorded in pathMap. The final index sends all recorded paths to
 * FileShareLinkCreateWork. The returned paths are mapped back to their files in linkMap.
 */
package com.zalvono.dsmail.model.work.attachment

import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class AttachmentConvertLinkWork(
    workEnvironment: WorkEnvironment,
    private val fileInfoList: List<FileInfo>
) : AbstractSequentialWork<Map<FileInfo, String>>(
    workEnvironment
) {
    /**
     * Maps each uploaded path to its source file; insertion order keeps the link request in file
     * order.
     */
    private val pathMap = LinkedHashMap<String, FileInfo>()
    private val linkMap: MutableMap<FileInfo, String> = LinkedHashMap()

    override fun getWorkCount(): Int {
        // One step per file plus one link step: with three files, indices 0 to 2 upload and index
        // 3 requests links.
        return fileInfoList.size + 1
    }

    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        if (index < fileInfoList.size) {
            val fileInfo = fileInfoList[index]
            return AttachmentCheckAndUploadBigWork(workEnvironment, fileInfo)
        }
        // If no upload yielded a path, a DummyWork fills the last slot and the result map stays
        // empty.
        if (!pathMap.isEmpty()) {
            val requestPathList = pathMap.keys.toList()
            return FileShareLinkCreateWork(workEnvironment, requestPathList)
        }
        return DummyWork<Any>(workEnvironment)
    }

    override fun onDoneRequestWork(index: Int, currentWork: AbstractWork<*>): Boolean {
        if (currentWork is AttachmentCheckAndUploadBigWork) {
            currentWork.result.takeIf { it.isNotEmpty() }?.let { fullPath ->
                pathMap[fullPath] = currentWork.fileInfo
            }
        } else if (currentWork is FileShareLinkCreateWork) {
            // checkNotNull throws IllegalStateException if the link response names a path that
            // this work did not record.
            val linkMap = currentWork.result.map { (fullPath, link) ->
                checkNotNull(pathMap[fullPath]) to link
            }.toMap()
            this.linkMap.putAll(linkMap)
        }
        // Returns true for every step; a failed upload only leaves its file out of pathMap and
        // therefore out of the result.
        return true
    }

    override fun getResult(): Map<FileInfo, String> {
        return linkMap
    }

}
