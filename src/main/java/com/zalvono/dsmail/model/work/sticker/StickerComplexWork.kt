/*
 * Runs the sticker refresh in two ordered steps: step 0 updates all category metadata and builds
 * the download list, and step 1 downloads those stickers. The order matters because step 1 reads
 * its input from the finished step 0 work, passed in as prevResult.
 */
package com.zalvono.dsmail.model.work.sticker

import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class StickerComplexWork(workEnvironment: WorkEnvironment) : AbstractSequentialWork<Unit>(workEnvironment) {

    override fun getWorkCount(): Int {
        return 2
    }

    override fun onPrepareRequestWork(position: Int, prevResult: AbstractWork<*>?): AbstractWork<Any?> {
        @Suppress("UNCHECKED_CAST")
        return when (position) {
            0 -> {
                StickerAllCategoryInfoFetchAndUpdateWork(workEnvironment)
            }
            1 -> {
                // check throws IllegalStateException if the previous work is any other type,
                // failing at once instead of downloading an unknown list.
                check(prevResult is StickerAllCategoryInfoFetchAndUpdateWork)
                val stickerList = prevResult.stickersNeedDownload
                StickerAllDownloadWork(workEnvironment, stickerList)
            }
            else -> {
                // With getWorkCount at 2, this branch serves only positions beyond 1, returning a
                // DummyWork so the when has a value for every position.
                DummyWork<Unit>(workEnvironment)
            }
        } as AbstractWork<Any?>

    }
}
