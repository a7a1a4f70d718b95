/*
 * Loads one message by its id on a background thread for the composer, running a fresh query each
 * time loading starts, since no earlier result is kept for redelivery.
 */
package com.zalvono.dsmail.model.loader

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.runtime.DataSetManager

class ComposerMessageLoader(context: Context, private val dataSetManager: DataSetManager, private val messageId: Long) : AsyncTaskLoader<Message>(context) {

    override fun loadInBackground(): Message? {
        return dataSetManager.queryMessage(messageId, false)
    }

    override fun onStartLoading() {
        forceLoad()
    }

    override fun onReset() {
        onStopLoading()
    }
}
