package com.zalvono.sylib.synogson.interfaces;

/**
 * Supplies a value when it is asked for.
 */
public interface ActionCall<T> {
    T get();
}
