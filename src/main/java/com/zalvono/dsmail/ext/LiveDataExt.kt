/*
 * Extensions for LiveData. post writes the value synchronously on the main thread. filter and
 * combineLatest build MediatorLiveData objects that emit through post.
 */
package com.zalvono.dsmail.ext

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object LiveDataExt {

    @JvmStatic
    fun <T> MutableLiveData<T>.post(value: T) {
        // setValue is allowed only on the main thread. postValue defers the write, and rapid posts
        // may merge.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value)
        } else {
            postValue(value)
        }
    }

    @JvmStatic
    fun <T> LiveData<T>.filter(filter: (T) -> Boolean): LiveData<T> {
        val data = MediatorLiveData<T>()
        data.addSource(this) {
            if (filter(it)) {
                data.post(it)
            }
        }
        return data
    }

    @JvmStatic
    fun <A : Any, B : Any> LiveData<A>.combineLatest(b: LiveData<B>): LiveData<Pair<A, B>> {
        val data = MediatorLiveData<Pair<A, B>>()
        val lock = ReentrantLock()

        var lastA: A? = null
        var lastB: B? = null

        data.addSource(this) {
            // Null emissions are dropped, so a pair never contains null.
            it ?: return@addSource
            lock.withLock {
                lastA = it

                // Emits only once both sides have a value. For example, A=1 and then B=x gives
                // (1,x), and then A=2 gives (2,x).
                lastA?.let { a -> lastB?.let { b -> data.post(a to b) } }
            }
        }
        data.addSource(b) {
            it ?: return@addSource
            lock.withLock {
                lastB = it

                lastA?.let { a -> lastB?.let { b -> data.post(a to b) } }
            }
        }

        return data
    }

    @JvmStatic
    fun <A : Any, B : Any, R> LiveData<A>.combineLatest(b: LiveData<B>, func: (A, B) -> R): LiveData<R> {
        return this.combineLatest(b).map { func(it.first, it.second) }
    }
}
