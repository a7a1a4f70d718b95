/*
 * Helpers that set LiveData values from any thread and derive new LiveData that filters or
 * combines sources. Each derived stream is a MediatorLiveData, and it forwards values through
 * post, which picks the right setter for the calling thread. The pairwise combineLatest is the
 * base that the mapping overload builds on.
 */
package com.zalvono.dsmail.util

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object LiveDataExt {
    @JvmStatic
    fun <T> MutableLiveData<T>.post(value: T) {
        // On the main thread the value is set at once, so observers see it before this returns. On
        // other threads, postValue hands it to the main thread later, and rapid posts may collapse
        // into the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.value = value
        } else {
            postValue(value)
        }
    }

    @JvmStatic
    fun <T> LiveData<T>.filter(filter: (T) -> Boolean): LiveData<T> {
        val result = MediatorLiveData<T>()
        result.addSource(this) {
            with(it) {
                // A value that fails the filter is dropped, and the result keeps whatever value it
                // held before.
                if (filter(this)) {
                    result.post(this)
                }
            }
        }

        return result
    }

    // Emits the latest pair once both sources have delivered a non-null value
    @JvmStatic
    fun <A, B> LiveData<A>.combineLatest(b: LiveData<B>): LiveData<Pair<A, B>> {
        val result = MediatorLiveData<Pair<A, B>>()
        // The lock makes storing one side and reading both sides a single step, so the pair always
        // matches the latest stored values.
        val lock = ReentrantLock()
        var lastA: A? = null
        var lastB: B? = null
        result.addSource(this) {
            // A null is ignored and the earlier value is kept. If A emits 1, then B emits null,
            // then B emits "x", the single pair emitted is (1, "x").
            if (it == null) {
                return@addSource
            }

            lock.withLock {
                lastA = it
                if (lastA != null && lastB != null) {
                    result.post(Pair(lastA!!, lastB!!))
                }
            }
        }

        result.addSource(b) {
            if (it == null) {
                return@addSource
            }

            lock.withLock {
                lastB = it
                if (lastA != null && lastB != null) {
                    result.post(Pair(lastA!!, lastB!!))
                }
            }
        }

        return result
    }

    @JvmStatic
    fun <A, B, R> LiveData<A>.combineLatest(b: LiveData<B>, func: (A, B) -> R): LiveData<R> {
        // Each pair is mapped through func, so nothing is emitted until both sources have a
        // non-null value.
        return Transformations.map(combineLatest(b)) { pair ->
            func(pair.first, pair.second)
        }
    }
}
