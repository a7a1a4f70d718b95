/*
 * Loads the sticker list in the background and caches it, so a restarted loader shows the cached
 * list at once and queries again only on a content change or when nothing non-empty is cached.
 */
package com.zalvono.dsmail.model.loader

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.providers.sticker.StickerUtils

class StickerLoader(context: Context) : AsyncTaskLoader<List<Sticker>>(context) {

    private var stickerList: List<Sticker>? = null

    override fun loadInBackground(): List<Sticker>? {
        stickerList = StickerUtils.queryStickerList(context)
        return stickerList
    }

    override fun onStartLoading() {
        val list = this.stickerList
        if (list != null && list.isNotEmpty()) {
            deliverResult(list)
        }
        // An empty cached list counts as missing, so it is queried again on every start.
        if (takeContentChanged() || list == null || list.isEmpty()) {
            forceLoad()
        }
    }

    override fun onReset() {
        // Dropping the cache on reset makes the next start run a query.
        stickerList = null
        onStopLoading()
    }
}
