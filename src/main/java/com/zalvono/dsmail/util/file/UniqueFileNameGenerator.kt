/*
 * Finds a file name in a target folder that no existing file uses yet. It tries the given name
 * first, then inserts an increasing number before the extension until no file with that name
 * exists.
 */
package com.zalvono.dsmail.util.file

import java.io.File

class UniqueFileNameGenerator(private val targetFolder: File, private val targetFileName: String) {
    private var postFixIndex = 0

    private lateinit var mainName: String
    private lateinit var extName: String
    /**
     * Splits the name at the last dot and sets both lateinit parts here, so "a.tar.gz" gives
     * "a.tar" and "gz". A name without a dot keeps itself as the main name.
     */
    private val withDot = targetFileName.lastIndexOf(".").let {
        if (it < 0) {
            mainName = targetFileName
            extName = ""
            false
        } else {
            mainName = targetFileName.substring(0, it)
            extName = targetFileName.substring(it + 1)
            true
        }
    }

    /**
     * The counter persists between calls. With "report.pdf" and "report-1.pdf" present, the result
     * is "report-2.pdf".
     */
    fun determineUniqueFile(): File {
        var f = File(targetFolder, getName())
        while (f.exists()) {
            next()
            f = File(targetFolder, getName())
        }
        return f
    }

    private fun getName(): String {
        return if (postFixIndex == 0) {
            targetFileName
        } else if (withDot) {
            "$mainName-$postFixIndex.$extName"
        } else {
            "$targetFileName-$postFixIndex"
        }
    }

    private fun next() {
        postFixIndex++
    }

}
