package com.zalvono.sylib.util;

import java.io.Closeable;

/**
 * Stream and cursor helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes the given stream, cursor, ... if it is not null; a failure to close is ignored.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing to do: the caller is done with it either way
        }
    }
}
