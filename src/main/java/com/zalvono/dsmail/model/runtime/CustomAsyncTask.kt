/*
 * Launches a main-thread coroutine that runs onPreExecute, suspends while doInBackground runs on
 * the supplied dispatcher, then resumes on the main thread for onPostExecute.
 */
package com.zalvono.dsmail.model.runtime

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asynchronous task with postExecute on UI thread
 */
abstract class CustomAsyncTask {

    protected abstract fun onPreExecute()

    protected abstract fun doInBackground()

    protected abstract fun onPostExecute()

    fun execute(backgroundDispatcher: CoroutineDispatcher) {
        MainScope().launch {
            onPreExecute()
            // onPostExecute waits until this block returns.
            withContext(backgroundDispatcher) {
                doInBackground()
            }
            onPostExecute()
        }
    }
}
