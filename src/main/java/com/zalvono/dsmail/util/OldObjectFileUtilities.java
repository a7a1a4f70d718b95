/*
 * Reads a JSON file into an object of the given class with Gson. It returns null when the file is
 * missing or when reading or parsing fails.
 */
package com.zalvono.dsmail.util;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

@SuppressWarnings("unused")
public class OldObjectFileUtilities {

    @SuppressWarnings({"SameParameterValue", "WeakerAccess", "UnusedReturnValue"})
    @Nullable
    public static <T> T loadObjectByJsonFile(File file, Class<T> clazz) {
        GsonBuilder gsonb = new GsonBuilder();
        // Dates are read with the short date style and the short time style.
        gsonb.setDateFormat(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
        Gson gson = gsonb.create();
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return gson.fromJson(new InputStreamReader(fis), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs on every path, including the returns inside try and catch, so the file
            // stream is always released.
            IOUtils.closeSilently(fis);
        }
    }
}
