/*
 * Downloads a list of stickers one after another. The sequential base asks getWorkCount for the
 * number of steps and onPrepareRequestWork for each step, which wraps the sticker at that position
 * in a StickerDownloadWork.
 */
package com.zalvono.dsmail.model.work.sticker

import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class StickerAllDownloadWork(workEnvironment: WorkEnvironment, private val stickerList: List<Sticker>) :
    AbstractSequentialWork<Unit>(workEnvironment) {
    
    override fun onPrepareRequestWork(position: Int, prevResult: AbstractWork<*>?): AbstractWork<Any?> {
        val sticker = stickerList[position]
        // The cast only widens the type parameter to fit the base signature. An empty list gives a
        // count of zero, so no step is prepared.
        @Suppress("UNCHECKED_CAST")
        return StickerDownloadWork(workEnvironment, sticker) as AbstractWork<Any?>
    }

    override fun getWorkCount(): Int = stickerList.size
}
