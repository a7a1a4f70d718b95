package com.zalvono.dsmail.util

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.producers.Consumer
import com.facebook.imagepipeline.producers.NetworkFetcher
import com.facebook.imagepipeline.producers.ProducerContext
import java.util.concurrent.locks.ReentrantReadWriteLock
import okhttp3.OkHttpClient
import okhttp3.Request

/*
 * In Fresco, the network fetcher is initialized when the [ImagePipelineFactory] is created. if want to update configuration via [ImagePipelineFactory#invalidate],
 * the network fetcher (e.g. OkHttpNetworkFetcher) need been recreated.
 * But the [ImagePipelineFactory#invalidate] just shutdown ImagePipelineFactory and it can not provide an argument to recreate network fetcher.
 * This class can leverage shutdown/invalidate behavior to get new client.
 */
class SynoNetworkFetcher constructor(
) : OkHttpNetworkFetcher(OkHttpClient()) {

    /**
     * Set in init, and every override below forwards to it, so the client given to the superclass
     * constructor is not used by these overrides.
     */
    private lateinit var delegateFetcher: OpenOkHttpNetworkFetcher
    // readers hold the read lock while delegating; a new delegate is created under the write lock
    private val lock = ReentrantReadWriteLock()

    init {
        replaceDelegateFetcher(null)
    }

    fun updateNetworkFetcherClient(okHttpClient: OkHttpClient) {
        replaceDelegateFetcher(okHttpClient)
    }

    override fun createFetchState(
        consumer: Consumer<EncodedImage>,
        context: ProducerContext
    ): OkHttpNetworkFetchState {
        val readLock = lock.readLock()
        // Any number of calls may hold the read lock at once. The write lock in
        // replaceDelegateFetcher waits until all of them release it.
        readLock.lock()
        try {
            return delegateFetcher.createFetchState(consumer, context)
        } finally {
            readLock.unlock()
        }
    }

    override fun fetch(
        fetchState: OkHttpNetworkFetcher.OkHttpNetworkFetchState,
        callback: NetworkFetcher.Callback
    ) {
        val readLock = lock.readLock()
        readLock.lock()
        try {
            return delegateFetcher.fetch(fetchState, callback)
        } finally {
            readLock.unlock()
        }
    }

    override fun fetchWithRequest(fetchState: OkHttpNetworkFetchState, callback: NetworkFetcher.Callback, request: Request) {
        val readLock = lock.readLock()
        readLock.lock()
        try {
            return delegateFetcher.fetchWithRequest(fetchState, callback, request)
        } finally {
            readLock.unlock()
        }
    }

    override fun getExtraMap(fetchState: OkHttpNetworkFetchState, byteSize: Int): Map<String, String>? {
        val readLock = lock.readLock()
        readLock.lock()
        try {
            return delegateFetcher.getExtraMap(fetchState, byteSize)
        } finally {
            readLock.unlock()
        }
    }

    override fun onFetchCompletion(fetchState: OkHttpNetworkFetcher.OkHttpNetworkFetchState, byteSize: Int) {
        val readLock = lock.readLock()
        readLock.lock()
        try {
            return delegateFetcher.onFetchCompletion(fetchState, byteSize)
        } finally {
            readLock.unlock()
        }
    }

    override fun shouldPropagate(fetchState: OkHttpNetworkFetchState): Boolean {
        val readLock = lock.readLock()
        readLock.lock()
        try {
            return delegateFetcher.shouldPropagate(fetchState)
        } finally {
            readLock.unlock()
        }
    }

    private fun replaceDelegateFetcher(okHttpClient: OkHttpClient?) {
        val readLock = lock.readLock()

        // A ReentrantReadWriteLock cannot upgrade a read hold to a write hold, so this thread's
        // read holds must be released first or writeLock.lock() would deadlock. If this thread
        // already owns the write lock, the write lock is reentrant and its read holds can stay.
        val flagIgnoreRead = (lock.writeHoldCount != 0)
        val thisThreadReadHoldCount = if (flagIgnoreRead) 0 else lock.readHoldCount


        repeat(thisThreadReadHoldCount) { readLock.unlock() }
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            delegateFetcher = OpenOkHttpNetworkFetcher(okHttpClient ?: OkHttpClient())
        } finally {
            // Read holds are taken back before the write lock is released, which is a permitted
            // downgrade. The caller ends up with the same read hold count it had on entry.
            repeat(thisThreadReadHoldCount) { readLock.lock() }
            writeLock.unlock()
        }
    }

    /**
     * Makes fetchWithRequest public so that it can be delegated to.
     */
    class OpenOkHttpNetworkFetcher(okHttpClient: OkHttpClient) : OkHttpNetworkFetcher(okHttpClient) {
        /**
         * Widens the inherited fetchWithRequest to public so the outer class can call it on the
         * delegate.
         */
        public override fun fetchWithRequest(
            fetchState: OkHttpNetworkFetchState,
            callback: NetworkFetcher.Callback,
            request: Request
        ) {
            super.fetchWithRequest(fetchState, callback, request)
        }
    }
}
