package com.zalvono.sylib.syhttp3.tuple;

import android.util.Pair;

/**
 * A form parameter: name in first, value in second.
 */
public class BasicKeyValuePair extends Pair<String, String> {
    public BasicKeyValuePair(String key, String value) {
        super(key, value);
    }
}
