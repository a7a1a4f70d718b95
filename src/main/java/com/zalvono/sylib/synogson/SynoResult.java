/*
 * Wraps either a value, a throwable with no value, or nothing, and can also carry a raw string set
 * from within the package. Passing null to of returns one shared empty instance that holds a
 * private marker object. Because that marker is not null, isNull tests identity with that instance
 * as well as testing for null. The get overloads either throw, return a fallback value, or call an
 * ActionCall when there is no value.
 */
package com.zalvono.sylib.synogson;

import com.zalvono.sylib.synogson.excpetions.NullElementException;
import com.zalvono.sylib.synogson.interfaces.ActionCall;

public final class SynoResult<T> {
    // Singleton
    private static final SynoResult<?> EMPTY = new SynoResult<>(Null.INSTANCE);

    public static <T> SynoResult<T> empty() {
        // The unchecked cast is harmless because get never returns the marker from this instance.
        return (SynoResult<T>) EMPTY;
    }

    public static <T> SynoResult<T> of(T value) {
        if (value == null) {
            return empty();
        }
        return new SynoResult<>(value);
    }
    static <T> SynoResult<T> ofThrowable(Throwable t) {
        // With a null value, isNull is true, so get throws and equals falls back to comparing
        // throwables.
        SynoResult<T> r = new SynoResult<>(null);
        r.setThrowable(t);
        return r;
    }

    private T value;
    private Throwable throwable = null;
    private String rawString = null;

    SynoResult(T value) {
        this.value = value;
    }

    public boolean isNull() {
        return value == null || this == EMPTY;
    }

    public T get() throws NullElementException {
        if (isNull()) {
            throw new NullElementException("Element inside SynoResult is null or empty.");
        }
        return value;
    }

    public T get(T ifNull) {
        if (isNull()) {
            return ifNull;
        }
        return value;
    }

    public T get(ActionCall<T> ifNull) {
        if (isNull()) {
            // The ActionCall runs only when there is no value.
            return ifNull.get();
        }
        return value;
    }

    public Throwable getThrowable() {
        return throwable;
    }
    void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
    public String getRawString() {
        return rawString;
    }

    void setRawString(String rawString) {
        this.rawString = rawString;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares: the value if present, otherwise the
        // throwable, otherwise 0.
        return value != null ? value.hashCode() :
                (throwable != null ? throwable.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SynoResult)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        SynoResult<?> other = (SynoResult<?>) obj;
        // Two results with no value, such as two built by ofThrowable, are equal when their
        // throwables are the same object or equal. A null value never equals a non-null one.
        if (this.value == null && other.value == null) {
            return isThrowableEquals(other);
        }

        return this.value != null && other.value != null && this.value.equals(other.value);
    }

    private boolean isThrowableEquals(SynoResult<?> other) {
        if (throwable == other.throwable) {
            return true;
        }
        return throwable != null  && other.throwable != null && throwable.equals(other.throwable);
    }

    private static class Null {
        private static final Null INSTANCE = new Null();
    }
}
