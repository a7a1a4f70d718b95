/*
 * Writes objects as UTF-8 JSON with Gson and reads them back. The public overloads only choose the
 * Gson: the shared GsonFireBuilder, unless the caller passes a GsonBuilder or GsonFireBuilder of
 * its own. The private save and load do the work. A save writes a sibling file with ".tmp"
 * appended and renames it onto the target only after the whole JSON was written.
 */
package com.zalvono.sylib.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import io.gsonfire.GsonFireBuilder;

/**
 * Keeps objects in files as JSON. A missing or unreadable file loads as null; a failed save is
 * logged and leaves no partly written file behind.
 */
public final class ObjectFileUtilities {

    private static final String TAG = "ObjectFileUtilities";

    /** The builder the JSON of these files is written and read with. */
    public static final GsonFireBuilder baseGsonFireBuilder = new GsonFireBuilder();

    private ObjectFileUtilities() {
    }

    /**
     * Returns the shared builder itself, not a copy, so whatever a caller registers on it reaches
     * every later save and load that uses the default builder.
     */
    public static GsonFireBuilder getBaseGsonFireBuilder() {
        return baseGsonFireBuilder;
    }

    /**
     * The explicit type lets generic objects, such as a list of some class, be written with their
     * full type rather than only their runtime class.
     */
    public static void saveObjectToJsonFile(File file, Object object, Type type) {
        saveObjectToJsonFile(baseGsonFireBuilder.createGsonBuilder(), file, object, type);
    }

    public static void saveObjectToJsonFile(GsonBuilder gsonBuilder, File file, Object object, Type type) {
        save(gsonBuilder.create(), file, object, type);
    }

    public static <T> T loadObjectByJsonFile(File file, Class<T> clazz) {
        return load(baseGsonFireBuilder.createGson(), file, clazz);
    }

    public static <T> T loadObjectByJsonFile(File file, Type type) {
        return load(baseGsonFireBuilder.createGson(), file, type);
    }

    public static <T> T loadObjectByJsonFile(GsonBuilder gsonBuilder, File file, Class<T> clazz) {
        return load(gsonBuilder.create(), file, clazz);
    }

    public static <T> T loadObjectByJsonFile(GsonFireBuilder gsonFireBuilder, File file, Class<T> clazz) {
        return load(gsonFireBuilder.createGson(), file, clazz);
    }

    private static void save(Gson gson, File file, Object object, Type type) {
        File parent = file.getParentFile();
        // If the file has no parent, or the folder already exists, no folder is created. If the
        // folder cannot be made, nothing is written and the target stays as it was.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "cannot create the folder of " + file);
            return;
        }
        // For example, data/state.json is first written as data/state.json.tmp in the same folder.
        File tempFile = new File(file.getPath() + ".tmp");
        Writer writer = null;
        boolean isWritten = false;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8);
            gson.toJson(object, type, writer);
            // The flush pushes the writer's buffered characters to the stream before the write
            // counts as done; an exception here leaves isWritten false.
            writer.flush();
            isWritten = true;
        } catch (Exception e) {
            Log.e(TAG, "save " + file + " failed", e);
        } finally {
            IOUtils.closeSilently(writer);
        }
        // On a failed write or a failed rename, the temp file is removed and any earlier target
        // file is left as it was.
        if (!isWritten || !tempFile.renameTo(file)) {
            tempFile.delete();
        }
    }

    private static <T> T load(Gson gson, File file, Type type) {
        // A null or absent file gives null without a log line; only read or parse errors are
        // logged.
        if (file == null || !file.exists()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            return gson.fromJson(reader, type);
        } catch (Exception e) {
            Log.e(TAG, "load " + file + " failed", e);
            return null;
        } finally {
            IOUtils.closeSilently(reader);
        }
    }
}
