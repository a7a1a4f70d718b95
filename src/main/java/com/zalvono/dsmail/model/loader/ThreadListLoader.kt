/*
 * Loads the thread previews of one data source through its DataSetController and reloads when that
 * controller's event bus reports a data set change. Construction registers on that bus and asks
 * the cache manager for the first thread list load; when that request finishes, isNetworkDone
 * turns true and a reload runs, so each Result tells whether the first network load has ended.
 * Starting redelivers any cached Result, then waits for the controller's load-once signal before
 * querying.
 */
package com.zalvono.dsmail.model.loader

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.DataSetChangedEvent
import com.zalvono.dsmail.model.runtime.DataSetManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylib.syapi.webapi.work.handler.DecoratorRequestStatusHandler
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThreadListLoader(context: Context, dataSetManager: DataSetManager, val dataSourceInfo: DataSourceInfo, workStatusHandler: WorkStatusHandler<Unit>) : AsyncTaskLoader<ThreadListLoader.Result>(context) {
    private var result: Result? = null
    private val eventBus: EventBus
    private val dataSetController: DataSetController
    private var disposableLoadOnce: Disposable? = null


    /**
     * Set from the request handler and read by loadInBackground on the worker thread; false until
     * the first thread list request finishes.
     */
    internal var isNetworkDone: Boolean = false

    init {
        dataSetController = dataSetManager.getDataSetControllerNonNull(dataSourceInfo)
        // Pairs with the unregister in onReset; without it onDataSetChangedEvent is never called.
        this.eventBus = dataSetController.getEventBus().apply { register(this@ThreadListLoader) }

        isNetworkDone = false
        // Once the first network request finishes, mark it done and reload
        val handler = object : DecoratorRequestStatusHandler<Unit>(workStatusHandler) {
            override fun onPostFinally() {
                super.onPostFinally()
                isNetworkDone = true
                // Reloading here lets a Result with isNetworkDone true reach the client even if no
                // data set change event follows.
                onForceLoad()
            }
        }
        StatusManager.getCacheManagerInstance().requestToLoadThreadListFirstTime(dataSourceInfo, handler)
        // A load that would start within 1000 ms of the previous one finishing is delayed, so
        // bursts of change events cause fewer queries.
        setUpdateThrottle(UPDATE_THROTTLE_DELAY_MS)
    }

    override fun loadInBackground(): Result {
        val queryResult: DataSetController.QueryDataSetResult = dataSetController.queryDataSet()
        val result = Result(dataSourceInfo, queryResult, isNetworkDone)
        // Kept so the next onStartLoading can redeliver it without querying.
        this.result = result
        return result
    }

    override fun onStartLoading() {
        super.onStartLoading()
        result?.let { deliverResult(it) }
        if (takeContentChanged() || result == null) {
            // The query waits until the controller's single reports true; false or an error starts
            // no load, and the disposable is kept so stopping can cancel the wait.
            disposableLoadOnce = dataSetController.getSingleLoadOnce()
                    .subscribe(
                            { onceLoaded ->
                                if (onceLoaded) {
                                    forceLoad()
                                }
                            },
                            Functions.emptyConsumer()
                    )
        }
    }

    override fun onStopLoading() {
        // Dropping a pending load-once wait keeps a forceLoad from firing after the loader has
        // stopped.
        disposableLoadOnce?.dispose()
        disposableLoadOnce = null
        super.onStopLoading()
    }

    override fun onForceLoad() {
        super.onForceLoad()
    }

    override fun onCanceled(result: Result?) {
        super.onCanceled(result)
    }

    override fun onReset() {
        super.onReset()
        eventBus.unregister(this)
        onStopLoading()
    }

    fun loadMore() {
        dataSetController.triggerToLoadMore()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataSetChangedEvent(dataSetChangedEvent: DataSetChangedEvent) {
        // While started this forces a load; while stopped it only marks the content changed, which
        // onStartLoading later picks up through takeContentChanged.
        onContentChanged()
    }

    /**
     * Copies the count and list from the query result, with the network flag as it was at query
     * time.
     */
    class Result(val dataSourceInfo: DataSourceInfo, queryDataSetResult: DataSetController.QueryDataSetResult, val isNetworkDone: Boolean) {
        val totalCount: Int = queryDataSetResult.totalCount
        val threadList: List<MessageThreadPreview> = queryDataSetResult.threadList
    }

    companion object {
        private const val UPDATE_THROTTLE_DELAY_MS = 1000L
    }
}
