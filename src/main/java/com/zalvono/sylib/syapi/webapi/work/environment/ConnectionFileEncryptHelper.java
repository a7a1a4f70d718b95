package com.zalvono.sylib.syapi.webapi.work.environment;

import android.content.Context;
import android.util.Log;

import com.zalvono.sylib.syapi.webapi.net.ConnectionDataStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Brings a saved connection file to the current format before it is read: a file saved in plain
 * JSON by an earlier version is encrypted in place.
 */
public class ConnectionFileEncryptHelper {
    private static final String LOG_TAG = ConnectionFileEncryptHelper.class.getSimpleName();

    private final Context mContext;

    public ConnectionFileEncryptHelper(Context context) {
        mContext = context;
    }

    public void initVersion(String objectFileName) {
        if (objectFileName == null) {
            return;
        }
        File file = ConnectionDataStore.getConnectionFile(mContext, objectFileName);
        if (!file.exists()) {
            return;
        }
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            if (!content.startsWith("{")) {
                // already encrypted
                return;
            }
            String encrypted = ConnectionDataStore.encrypt(mContext, content);
            if (encrypted != null) {
                Files.write(file.toPath(), encrypted.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "initVersion: ", e);
        }
    }
}
