package com.zalvono.sylibx.synointeractableinfo

import android.content.Intent
import android.net.Uri
import kotlin.concurrent.thread

/**
 * Creates the threads and intents used by the library.
 */
object ObjectProvider {
    /**
     * Starts a new thread per call and returns without waiting for it.
     */
    fun provideThread(block: () -> Unit) {
        thread { block() }
    }

    fun provideIntent(action: String, data: Uri): Intent {
        return Intent(action, data)
    }
}
