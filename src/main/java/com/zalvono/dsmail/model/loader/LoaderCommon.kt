/*
 * Hands out loader ids from two counters, each added to its own base, so thread loaders get 1001,
 * 1002, … and sticker loaders 9001, 9002, …; neither counter is ever reset.
 */
package com.zalvono.dsmail.model.loader

object LoaderCommon {
    private const val LOADER_ID_LOAD_THREAD_BASE = 1000
    const val LOADER_ID_LOAD_MESSAGE_CONTENT_FOR_COMPOSER = 4002
    private const val LOADER_ID_LOAD_STICKER_BASE = 9000

    private var threadLoaderCount = 0
    private var stickerLoaderCount = 0

    private fun getThreadLoaderCount(): Int {
        // The pre-increment makes the first id one above the base, never the base itself.
        return ++threadLoaderCount
    }

    private fun getStickerLoaderCount(): Int {
        return ++stickerLoaderCount
    }

    fun getThreadLoaderId(): Int {
        return getThreadLoaderCount() + LOADER_ID_LOAD_THREAD_BASE
    }

    @JvmStatic
    fun getStickerLoaderId(): Int {
        return getStickerLoaderCount() + LOADER_ID_LOAD_STICKER_BASE
    }
}
