package com.zalvono.sylib.syapi.webapi.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalvono.sylib.security.KsHelper;
import com.zalvono.sylib.security.data.KsCipherData;
import com.zalvono.sylib.syapi.webapi.net.exceptions.ConnectionDataNotFoundException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Keeps the connection of one login (server, account, session) in a file of its own, encrypted
 * with the key store, so that the login survives a restart. Each connection also has a directory
 * for its own files.
 */
public class ConnectionDataStore {
    private static final String LOG_TAG = ConnectionDataStore.class.getSimpleName();
    private static final String CONNECTION_DIR = "connection";
    private static final Gson GSON = new Gson();

    private final Context mContext;
    private final String mObjectFileName;

    /**
     * A new, empty store under a new file name.
     */
    public ConnectionDataStore(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mObjectFileName = UUID.randomUUID().toString();
    }

    /**
     * The store saved under that file name.
     *
     * @throws ConnectionDataNotFoundException when no connection was saved under it
     */
    public ConnectionDataStore(Context context, String objectFileName) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (objectFileName == null || !getConnectionFile(mContext, objectFileName).exists()) {
            throw new ConnectionDataNotFoundException("No connection data in " + objectFileName);
        }
        mObjectFileName = objectFileName;
    }

    public String getObjectFileName() {
        return mObjectFileName;
    }

    static File getConnectionRootDir(Context context) {
        return new File(context.getFilesDir(), CONNECTION_DIR);
    }

    public static File getConnectionFile(Context context, String objectFileName) {
        return new File(getConnectionRootDir(context), objectFileName);
    }

    /**
     * The directory for the files of this connection.
     */
    public File getConnectionDir() {
        File dir = new File(getConnectionRootDir(mContext), mObjectFileName + ".d");
        dir.mkdirs();
        return dir;
    }

    /**
     * The saved connection, or null when there is none or it cannot be read.
     */
    public ConnectionData load() {
        File file = getConnectionFile(mContext, mObjectFileName);
        if (!file.exists()) {
            return null;
        }
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            String json = decrypt(mContext, content);
            return json != null ? GSON.fromJson(json, ConnectionData.class) : null;
        } catch (IOException | JsonParseException e) {
            Log.e(LOG_TAG, "load: ", e);
            return null;
        }
    }

    public void save(ConnectionData data) {
        File file = getConnectionFile(mContext, mObjectFileName);
        file.getParentFile().mkdirs();
        String content = encrypt(mContext, GSON.toJson(data));
        if (content == null) {
            Log.e(LOG_TAG, "save: connection data not encrypted, not saved");
            return;
        }
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(LOG_TAG, "save: ", e);
        }
    }

    public void clearConnectionFile() {
        File file = getConnectionFile(mContext, mObjectFileName);
        if (file.exists() && !file.delete()) {
            Log.e(LOG_TAG, "clearConnectionFile: cannot delete " + file);
        }
    }

    /**
     * Removes the saved connection and the files of this connection.
     */
    public void clearConnectionDir() {
        clearConnectionFile();
        deleteRecursively(new File(getConnectionRootDir(mContext), mObjectFileName + ".d"));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Log.e(LOG_TAG, "cannot delete " + file);
        }
    }

    public static String encrypt(Context context, String plainText) {
        KsHelper ksHelper = KsHelper.get(context);
        if (ksHelper == null) {
            return null;
        }
        KsCipherData cipherData = ksHelper.encrypt(plainText);
        return cipherData != null ? cipherData.getEncoded() : null;
    }

    static String decrypt(Context context, String content) {
        KsHelper ksHelper = KsHelper.get(context);
        if (ksHelper == null) {
            return null;
        }
        return ksHelper.decryptAsString(KsCipherData.fromEncoded(content.trim()));
    }

    /**
     * What is saved of a connection.
     */
    public static class ConnectionData {
        // Nobody logged in: the empty address and account still name an account path.
        public String userInputAddress = "";
        public boolean isHttps;
        public String url;
        public String account = "";
        public String password;
        public String sid;
        public String did;
        public boolean isLoginSuccess;
    }
}
